/*
 * Tints Android form widgets with one accent colour by building ColorStateLists whose other states
 * fall back to the theme's colorControlNormal or disabled colour. Check boxes and radio buttons
 * get a four-state button tint. Edit texts get a three-state background tint plus a cursor tint
 * applied by reflection. Each public method reads theme colours from the widget's own Context
 * through ThemeUtils.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.theme.ThemeAttrs;

import app.theme.util.ThemeUtils;

import java.lang.reflect.Field;

public class TintHelper {
    /**
     * ColorStateList takes the first spec that matches, so order matters here. Disabled maps to
     * colorControlNormal, enabled but neither pressed nor focused also maps to it, and the empty
     * spec catches the rest with the accent. For example, an enabled focused field skips the first
     * two specs and gets color, while an enabled idle one gets colorControlNormal.
     */
    private static ColorStateList createTintList(@NonNull Context context, @ColorInt int color) {
        int[][] states = new int[3][];
        int[] colors = new int[3];
        int i = 0;
        states[i] = new int[]{-android.R.attr.state_enabled};
        colors[i] = ThemeUtils.getThemeAttrColor(context, ThemeAttrs.colorControlNormal);
        i++;
        states[i] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        colors[i] = ThemeUtils.getThemeAttrColor(context, ThemeAttrs.colorControlNormal);
        i++;
        // An empty spec matches every state, so it has to stay last or it would hide any entries
        // after it.
        states[i] = new int[0];
        colors[i] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * Reads private TextView and editor fields by reflection and loads the cursor resource once
     * for each of the two array slots. It tints both drawables with SRC_IN so the colour fills the
     * cursor shape. A missing field, a null editor or an unloadable resource throws inside the
     * try, is printed, and leaves the cursor as it was.
     */
    private static void tintCursorDrawable(@NonNull EditText editText, @ColorInt int color) {
        try {
            Field fmCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fmCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fmCursorDrawableRes.getInt(editText);

            Field fmEditor = TextView.class.getDeclaredField("mEditor");
            fmEditor.setAccessible(true);
            Object editor = fmEditor.get(editText);

            Field fmCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fmCursorDrawable.setAccessible(true);

            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fmCursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Disabled states take the disabled colour whether checked or not. Enabled ones take
     * colorControlNormal when unchecked and the accent when checked. Each spec names both
     * attributes, so every combination matches exactly one entry.
     */
    public static void tintCheckBox(@NonNull CheckBox checkBox, @ColorInt int color) {
        int disabled = ThemeUtils.getDisabledColor(checkBox.getContext());
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                ThemeUtils.getThemeAttrColor(checkBox.getContext(), ThemeAttrs.colorControlNormal),
                color,
                disabled,
                disabled
        };
        ColorStateList tintList = new ColorStateList(states, colors);
        checkBox.setButtonTintList(tintList);
    }

    public static void tintEditText(@NonNull EditText editText, @ColorInt int color) {
        // Let's create the tint list, similar to the CheckBox
        ColorStateList editTextColorStates = createTintList(editText.getContext(), color);
        // AppCompat edit texts take the tint through their support setter, and other edit texts
        // use the framework background tint.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(editTextColorStates);
        } else {
            editText.setBackgroundTintList(editTextColorStates);
        }
        // Now we need to tint the cursor. This is similar to above...
        tintCursorDrawable(editText, color);
    }


    /**
     * Uses the same four-state mapping as tintCheckBox, applied to the radio button's button
     * drawable.
     */
    public static void tintRadioButton(@NonNull RadioButton radioButton, @ColorInt int color) {
        int disabled = ThemeUtils.getDisabledColor(radioButton.getContext());
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                ThemeUtils.getThemeAttrColor(radioButton.getContext(), ThemeAttrs.colorControlNormal),
                color,
                disabled,
                disabled
        };
        ColorStateList tintList = new ColorStateList(states, colors);
        radioButton.setButtonTintList(tintList);
    }
}
