/*
 * Click handler that flips an image view between two states, storing the state in the view's tag
 * and swapping its drawable.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import ir.apgol.sidaassistant.R;

public final class LinkToggleListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        ImageView link = (ImageView) v;
        // A missing tag counts as "link", so the first click sets "Unlink"; the comparison ignores
        // case.
        if (v.getTag() == null || "link".equalsIgnoreCase(v.getTag().toString()))
        {
            link.setTag("Unlink");
            link.setImageResource(R.drawable.img_clipart_unlink);
        }
        else
        {
            link.setTag("link");
            link.setImageResource(R.drawable.img_clipart_link);
        }
    }
}
