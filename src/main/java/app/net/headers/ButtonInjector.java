package app.net.headers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public abstract class ButtonInjector
  {
    // Adds a visible but transparent button with the given click listener to the container.
    public static boolean addButton(ViewGroup container, ViewGroup.LayoutParams layoutParams, View.OnClickListener listener)
      {
        // Returns false without changing anything, since a button can't be built without a
        // context.
        if (container == null || container.getContext() == null)
          {
            return false;
          }

        Button button = new Button(container.getContext());

        button.setVisibility(Button.VISIBLE);
        // Colour 0 is fully transparent, so the button still takes clicks but draws nothing.
        button.setBackgroundColor(0x0);

        button.setOnClickListener(listener);
        container.addView(button, layoutParams);

        return true;
      }
  }
