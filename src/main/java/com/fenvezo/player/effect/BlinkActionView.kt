/*
 * Overlays a timed screen effect that effectType selects. BLINKING paints a solid colour over the
 * children and pulses the view's alpha up and back down as progress advances. SHOCK leaves alpha
 * alone and shakes the parent ViewGroup by setting its translation from an offset table that
 * depends on the direction. Progress arrives through applyAlphaProgress, and onEnterComplete puts
 * the parent back at the origin.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.Canvas
import android.util.Log
import android.view.ViewGroup
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.PicEffectAction

/**
 * 闪屏
 */
class BlinkActionView(context: Context) : ActionView(context) {

    /**
     * Painted over the drawn children only while effectType is BLINKING.
     */
    var color: Int = 0

    /**
     * margin 偏移距离
     *      颤抖特效使用
     */
    var margin: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * effectType 效果类型
     *      闪屏 => 有频闪、透明度渐变
     *      颤屏 => 画面抖动
     */
    var effectType: PicEffectAction.EffectType = PicEffectAction.EffectType.BLINKING


    /**
     * EffectDirection 震动方向
     */
    private var waveTable = EffectOffsets.random()
    var direction = PicEffectAction.EffectDirection.RANDOM
        set(value) {
            field = value
            // Swapping the table only changes which offsets later SHOCK frames read; the parent
            // does not move until the next progress update.
            waveTable = when (value) {
                PicEffectAction.EffectDirection.RANDOM -> EffectOffsets.random()
                PicEffectAction.EffectDirection.VERTICAL -> EffectOffsets.vertical()
                PicEffectAction.EffectDirection.HORIZONTAL -> EffectOffsets.horizontal()
            }
            invalidate()
        }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (null == canvas) return
        if (effectType == PicEffectAction.EffectType.BLINKING) {
            canvas.drawColor(color)
        }
    }

    override fun applyAlphaProgress(progress: Float) {
        if (effectType == PicEffectAction.EffectType.BLINKING) {
            //如果是闪屏，则颜色使用最高透明度，颜色在view上绘制
            val alpha = when {
                progress < 0 -> 0f
                progress < 0.5f -> progress * 2
                progress <= 1 -> 2 - progress * 2
                else -> 0f
            }
            setAlpha(alpha)
        } else if (effectType == PicEffectAction.EffectType.SHOCK) {
            val parent = parent as? ViewGroup ?: return
            if (progress < 0 || progress > 1f) { //异常数据 恢复静止状态
                parent.translationX = 0f
                parent.translationY = 0f
            } else {
                // Example: progress 0.25 with a 20-entry table gives p = 2.5, so i = 2 and radio =
                // 0.5 × width / 750. On a 750-wide view radio is 0.5, and the parent moves margin
                // × waveTable[2] × 0.5 across and margin × waveTable[3] × 0.5 down.
                val p = progress * waveTable.size / 2f
                val i = p.toInt()
                val radio = (p - i) * width / 750f
                parent.translationX = margin * waveTable[i] * radio
                parent.translationY = margin * waveTable[i + 1] * radio
                Log.i("BlinkActionView", "shock...." + "$i, $radio")
            }
        }
    }

    override fun onEnterComplete() {
        super.onEnterComplete()
        //确保view回到原点
        val parent = parent as? ViewGroup ?: return
        parent.translationX = 0f
        parent.translationY = 0f
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)

    }

    override val actionType: ActionType get() {
        return ActionType.EFFECT
    }
}
