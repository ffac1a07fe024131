package com.valdadex.sip.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * Customized Button.
 * <p>
 * This implements special behavior required when handling simple
 * button click actions.
 * </p>
 */
public class Button extends android.widget.Button {	

	/**
	 * Static and shared by all buttons; detaching any button clears it for every button until
	 * setVibrator is called again.
	 */
	private static Vibrator vibrator;
	
	/**
	 * -1 means no sound; playback also needs a non-null sound pool.
	 */
	private int soundId = -1;
	
	private boolean cancelled;
	
	/**
	 * Creates new Button instance.
	 * 
	 * @param context instance of activity this view is created for 
	 * @param attrs attribute set
	 */
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Creates new Button instance.
	 * 
	 * @param context instance of activity this view is created for 
	 * @param attrs attribute set
	 * @param defStyle default style
	 */
	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// center icon horizontally on buttons that don't display text
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable[] drawables = getCompoundDrawables();
		// Only buttons without text are centred; width 100 with a 40-pixel icon gives 30 pixels of
		// padding. Indexes 0 and 2 are the left and right drawables.
		if ((drawables[0] != null) && (length() <= 0)) {	// image on left side and no text
			int dw = drawables[0].getIntrinsicWidth();
			setPadding((w - dw) / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		} else if ((drawables[2] != null) && (length() <= 0)) { // image on right side and no text
			int dw = drawables[2].getIntrinsicWidth();
			setPadding(getPaddingLeft(), getPaddingTop(), (w - dw) / 2, getPaddingBottom());
		}
	}
	
	/**
	 * Set sound that should be played when button is clicked.
	 * 
	 * @param soundId sound identifier of sound to play when button is
	 *  pressed, as returned by <code>SoundPool.load</code>
	 */
	public final void setSoundId(int soundId) {
		this.soundId = soundId;
	}
	
    /**
     * Vibrate briefly, if a vibrator has been set.
     */
    public static void vibrate() {
        Vibrator v = vibrator;
        if(v != null) {
            // 30 ms pulse.
            v.vibrate(30);
        }        
    }

    /**
     * Pressed button: clears the cancelled state, vibrates and plays the click sound.
     */
    public void performClickFeedback() {
    	// Each new press re-enables the click, so an earlier cancel does not block the next
    	// release.
    	cancelled = false;

    	vibrate();
    	
    	SoundPool soundPool = getSoundPool();
    	if (soundPool != null && soundId >= 0) {
    		// Full volume on both channels, priority 1, no loop, normal rate.
    		soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    	}
    }
    
    /**
     * Clicked button.
     */
    public void onClick() {
    	
    }
    
    /**
     * Fly out from button without click.
     */
    public void cancelPress() {
    	cancelled = true;
    }
    
    /**
     * Check if button is cancelled.
     * @return true if button is cancelled false otherwise.
     */
    public final boolean isPressCancelled() {
    	return cancelled;
    }
    
    /**
     * Override in subclass if this button supports long press.
     * @return false by default, true if this button supports long press
     */
    public boolean supportsLongPress() {
    	return false;
    }
    
    /**
     * Set vibrator to this button.
     * @param vibratorNew vibrator object
     */
    public static void setVibrator(Vibrator vibratorNew) {
    	vibrator = vibratorNew;
    }     
 
    /**
     * Sound pool for this button.
     * @return sound pool used to play the click sound, null by default
     */
    public SoundPool getSoundPool() {
    	// Subclasses override this to enable the click sound.
    	return null;
    }
    
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// clear touch, click and long click handlers
		setOnTouchListener(null);
		setOnClickListener(null);
		setOnLongClickListener(null);
		// don't keep reference to vibrator
		vibrator = null;
	}

}
