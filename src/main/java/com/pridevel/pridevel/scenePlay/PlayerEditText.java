/*
 * Reports a Back key release to editorActionListener, with android.R.id.closeButton as the action
 * id, before the input method handles it. This lets the same listener that handles the done action
 * react when the keyboard is dismissed.
 */
package com.pridevel.pridevel.scenePlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class PlayerEditText extends AppCompatEditText
{
    public PlayerEditText(Context context)
    {
        super(context);
    }

    public PlayerEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TextView.OnEditorActionListener editorActionListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (editorActionListener != null)
            {
                editorActionListener.onEditorAction(this, android.R.id.closeButton, event);
            }
        }
        // The superclass still gets the event, so normal Back handling goes on.
        return super.onKeyPreIme(keyCode, event);
    }
}
