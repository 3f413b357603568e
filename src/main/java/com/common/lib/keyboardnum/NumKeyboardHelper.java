/*
 * Replaces the system keyboard with a number pad built in code. show() suppresses the soft
 * keyboard for the target field, adds the panel once to the activity's content view and makes it
 * visible. Each key then edits that field through the shared target reference, and the confirm
 * button hides the panel before calling the listener. show() must run before any key press,
 * because typeKey and deleteKey read target.
 */
package com.common.lib.keyboardnum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * In-app number keyboard: a panel at the bottom of the activity's content with the digits, a
 * decimal point, delete and confirm, typing into the EditText given to show().
 */
public class NumKeyboardHelper {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Lists the rows of the pad from top to bottom; the null slot becomes the delete button
     * instead of a text key.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {".", "0", null}
    };

    private Activity activity;
    private LinearLayout panel;
    /**
     * Set by each show(), so one panel can serve several fields in turn, and the most recently
     * shown field receives the keys.
     */
    private EditText target;
    private OnConfirmListener confirmListener;

    public NumKeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Shows the panel and sends the keys to editText; the system keyboard stays hidden.
     */
    public void show(EditText editText) {
        target = editText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This call exists only from Lollipop on, so on older versions only the explicit hide
            // below keeps the system keyboard down.
            editText.setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // The panel is built and attached only on the first show; later calls reuse it.
        if (panel == null) {
            panel = buildPanel();
            // Bottom gravity pins the panel to the bottom edge at full width, as tall as its rows.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel, lp);
        }
        panel.setVisibility(View.VISIBLE);
        // Raises the panel above its sibling views so it is drawn on top of the content.
        panel.bringToFront();
    }

    public void hide() {
        if (panel != null) {
            // Uses GONE rather than removing the view, so show() can make the same panel visible
            // again.
            panel.setVisibility(View.GONE);
        }
    }

    private LinearLayout buildPanel() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.LTGRAY);
        // A clickable panel consumes taps that land between keys, so they don't reach the views
        // behind it.
        layout.setClickable(true);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (final String key : row) {
                View button;
                if (key == null) {
                    ImageButton delete = new ImageButton(activity);
                    delete.setImageResource(android.R.drawable.ic_input_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteKey();
                        }
                    });
                    button = delete;
                } else {
                    Button digit = new Button(activity);
                    digit.setText(key);
                    digit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            typeKey(key);
                        }
                    });
                    button = digit;
                }
                // Zero width with weight 1 splits each row into three equal columns.
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the listener runs, so the listener may call show()
                // again.
                hide();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void typeKey(String key) {
        Editable text = target.getText();
        // The selection is -1 when the field has no cursor, so it is clamped to 0, and min/max
        // handle a selection made backwards. With "12" and the cursor at 1, key "5" gives "152".
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), key);
    }

    private void deleteKey() {
        Editable text = target.getText();
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        // A selection is deleted whole; otherwise the character before the cursor is removed, and
        // a cursor at 0 does nothing.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }
}
