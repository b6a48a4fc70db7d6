package icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the vendor symbol-icon library's IconDrawableHelper (not served): builds an icon from
 * a drawable resource, tinted and sized as the Builder says. There are no symbol-font drawables here,
 * so isSymbolDrawable is false and the symbol-only calls leave the drawable as it is.
 */
public final class IconDrawableHelper {
    private static final IconDrawableHelper INSTANCE = new IconDrawableHelper();

    public static IconDrawableHelper getInstance() {
        return INSTANCE;
    }

    public Object createDrawable(Context context, Builder builder) {
        Drawable drawable = context.getDrawable(builder.icon);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        if (builder.colorStateList != null) {
            drawable.setTintList(builder.colorStateList);
        } else if (builder.hasColor) {
            drawable.setTint(builder.color);
        }
        if (builder.size > 0) {
            drawable.setBounds(0, 0, builder.size, builder.size);
        }
        return drawable;
    }

    public void applyTo(ImageView view, Builder builder) {
        view.setImageDrawable((Drawable) createDrawable(view.getContext(), builder));
    }

    /** Style strings look like "multicolor/white#90%": the colour name is not known here, only the alpha. */
    public void applyColorStyle(Object target, String style) {
        int hash = style == null ? -1 : style.lastIndexOf('#');
        if (hash < 0 || !style.endsWith("%")) {
            return;
        }
        float alpha = Integer.parseInt(style.substring(hash + 1, style.length() - 1)) / 100f;
        if (target instanceof Drawable) {
            ((Drawable) target).setAlpha(Math.round(alpha * 255));
        } else if (target instanceof View) {
            ((View) target).setAlpha(alpha);
        }
    }

    public boolean isSymbolDrawable(Drawable drawable) {
        return false;
    }

    public void setSymbolFontSize(Drawable drawable, float size) {
    }

    public void setLayerTintList(Drawable drawable, int layer, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static class Builder {
        int icon;
        int size;
        int color;
        boolean hasColor;
        ColorStateList colorStateList;

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setColor(int layer, int color) {
            this.color = color;
            this.hasColor = true;
            return this;
        }

        public Builder setColorStateList(int layer, ColorStateList colorStateList) {
            this.colorStateList = colorStateList;
            return this;
        }

        public Builder setDuration(int duration) {
            return this;
        }

        public Builder setAnimEnabled(boolean enabled) {
            return this;
        }

        public Builder setStyle(int style) {
            return this;
        }
    }
}
