package com.galvabex.work.conf;

/**
 * The emoji names, in grid order; each has a drawable "emoji_" + name and travels as "[name]".
 */
public class EmojiConf {
    /**
     * Array order is grid position, so reordering moves emojis on the grid.
     */
    public static String[] emojiNames = {"smile", "laugh", "wink", "love", "kiss", "cool", "shy", "surprise",
            "cry", "sad", "angry", "sleep", "sweat", "tongue", "thumb", "heart"};
}
