package amazon.fluid.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A view that shows a cover image.
 */
public interface CoverHolder {
    void setCover(int resourceId);

    void setCover(Drawable drawable);

    ImageView getCoverImageView();
}
