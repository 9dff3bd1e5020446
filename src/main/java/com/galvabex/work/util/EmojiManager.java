package com.galvabex.work.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galvabex.work.conf.EmojiConf;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An emoji travels in a message as "[name]" (name from EmojiConf.emojiNames) and is shown as an
 * ImageSpan of drawable "emoji_" + name whose source is the name.
 */
public class EmojiManager {
    /**
     * Names are letters, digits or underscore; "[a b]" is left as text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[(\\w+)\\]");

    /** Covers each "[name]" of the text with its emoji image; the text itself is kept. */
    public static SpannableStringBuilder convertEmoji(String text, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            int id = context.getResources().getIdentifier("emoji_" + name, "drawable", context.getPackageName());
            // Needs both a drawable and a listed name; anything else stays plain text.
            if (id != 0 && Arrays.asList(EmojiConf.emojiNames).contains(name)) {
                Drawable drawable = ContextCompat.getDrawable(context, id);
                // Without bounds the drawable would be drawn at zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.setSpan(new ImageSpan(drawable, name), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** Replaces the text under each ImageSpan with "[source]". */
    public static String convertToMsg(Editable text, Context context) {
        // A copy, so the Editable itself keeps its images.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            // Replacing shifts the later text, but the builder moves the other spans' positions
            // along with it.
            builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "[" + span.getSource() + "]");
        }
        return builder.toString();
    }
}
