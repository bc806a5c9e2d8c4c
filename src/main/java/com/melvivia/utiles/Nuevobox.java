/*
 * Provides a CheckBox that ignores being set to pressed while its parent view is pressed, so
 * pressing a list row does not show the box as pressed. In every other case it behaves as a plain
 * CheckBox.
 */
package com.melvivia.utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.widget.CheckBox;

public class Nuevobox extends CheckBox{

    public Nuevobox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Nuevobox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Nuevobox(Context context) {
        super(context);
    }

    @Override   
    public void setPressed(boolean pressed) {   
        // No se marca como pulsado cuando lo que se pulsa es la vista padre
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            // Returning here skips super, so the pressed state stays as it was.
            return;   
        }   
        super.setPressed(pressed);   
    }   

}
