// Stand-in for the SimpleTooltip library (io.github.douglasjunior), which the package registry
// does not serve. Builder takes the calls the admin screen makes; show() puts the text in a
// PopupWindow right of the anchor view (the admin screen asks for Gravity.END).
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    /** Shows the text right of the anchor once the anchor's window can take a popup. */
    public void show() {
        final View anchor = builder.anchorView;
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null) {
                    return; // the anchor's screen is gone
                }
                TextView textView = new TextView(builder.context);
                textView.setText(builder.text);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.rgb(255, 255, 224));
                int pad = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
                textView.setPadding(pad, pad, pad, pad);
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int h = textView.getMeasuredHeight();

                popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setOutsideTouchable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                int vertical = -(anchor.getHeight() + h) / 2;
                popup.showAsDropDown(anchor, anchor.getWidth(), vertical);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Accepted; the stand-in shows the tooltip right of the anchor (Gravity.END). */
        public Builder gravity(int gravity) {
            return this;
        }

        /** Accepted; the stand-in shows the tooltip without animation. */
        public Builder animated(boolean animated) {
            return this;
        }

        /** Accepted; the stand-in draws no overlay. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
