/*
 * Block data tagged block_storyboard, with no fields of its own.
 */
package com.fenvezo.player.data;

public class StoryboardBlockData extends BlockData {
    private static final long serialVersionUID = 7290680866167346335L;

    public StoryboardBlockData() {
        super("block_storyboard");
    }

}
