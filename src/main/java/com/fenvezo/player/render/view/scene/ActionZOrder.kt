/*
 * Ranks action types for stacking, from Background at 0 up to EFFECT at 5, as read by
 * ActionZIndexLayout.
 */
package com.fenvezo.player.render.view.scene

import com.fenvezo.player.data.action.ActionType

object ActionZOrder {
    val zIndexMap = mapOf<ActionType, Int>(
        ActionType.Background to 0,
        ActionType.Character to 1,
        ActionType.Happening to 2,
        ActionType.Dialogue to 3,
        ActionType.Pic to 4,
        ActionType.EFFECT to 5
    )
}
