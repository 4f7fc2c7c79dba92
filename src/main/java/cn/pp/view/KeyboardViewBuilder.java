/*
 * Builds the keyboard view fresh for each showing from one shared instance, wiring the digit keys
 * to addDigit, the delete key to deleteLastDigit and the confirm key to onDismissed with
 * KEYCODE_ENTER on the callback set beforehand. Sizes come from dp, which scales by the system
 * display density, and getDotDrawable makes the oval that marks an entered digit.
 */
package cn.pp.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.KeyboardCallback;

/**
 * 密码键盘的视图, 在代码里构建: 6 个密码位, 数字键 0-9, 删除键, 确定键
 */
public class KeyboardViewBuilder {
    private static final String DELETE = "删除";
    private static KeyboardViewBuilder instance;

    /* 最近一次 buildLayout 的 6 个密码位和确定键 */
    public ImageView[] digitImages;
    public Button confirmButton;

    private KeyboardCallback callback;

    public static synchronized KeyboardViewBuilder getInstance() {
        if (instance == null) {
            instance = new KeyboardViewBuilder();
        }
        return instance;
    }

    public void setKeyboardCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /*
     * 每次显示新建视图, 按键回调给当前的 callback; 没有 callback 时返回 null
     * 竖屏每行 3 个键, 横屏每行 6 个键
     */
    public LinearLayout buildLayout(Activity ctx, boolean isLand) {
        // Captured once, so a later setKeyboardCallback does not redirect the keys of a layout
        // already built.
        final KeyboardCallback keys = this.callback;
        if (keys == null) {
            return null;
        }
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout places = new LinearLayout(ctx);
        digitImages = new ImageView[6];
        for (int i = 0; i < digitImages.length; i++) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(dp(1), Color.GRAY);
            digitImages[i] = new ImageView(ctx);
            digitImages[i].setBackground(frame);
            digitImages[i].setScaleType(ImageView.ScaleType.CENTER);
            // Width 0 with weight 1 splits the row evenly among the six slots.
            places.addView(digitImages[i], new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        layout.addView(places);

        // Example: portrait gives rows 1-3, 4-6, 7-9 and a last row of 0 and delete; landscape
        // gives 1-6, then 7, 8, 9, 0 and delete.
        int columns = isLand ? 6 : 3;
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(ctx);
                // With a weight sum of columns, a short last row keeps its keys as wide as those
                // in full rows instead of stretching them.
                row.setWeightSum(columns);
                layout.addView(row);
            }
            final String label = labels[i];
            Button key = new Button(ctx);
            key.setText(label);
            key.setOnClickListener(v -> {
                if (DELETE.equals(label)) {
                    keys.deleteLastDigit();
                } else {
                    keys.addDigit(label);
                }
            });
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        confirmButton = new Button(ctx);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> keys.onDismissed(KeyEvent.KEYCODE_ENTER));
        layout.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /* 已输入的密码位显示的黑点 */
    public Drawable getDotDrawable() {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.BLACK);
        // setSize gives the oval an intrinsic size, which lets the CENTER scale type show it as a
        // 12 dp dot.
        dot.setSize(dp(12), dp(12));
        return dot;
    }

    private static int dp(int dp) {
        // Converts with the system display density, rounded; for example a density of 2.75 turns
        // 48 dp into 132 px and 1 dp into 3 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
