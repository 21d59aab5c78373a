package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves. It only puts the
 * canvas in full-screen mode; the game draws every pixel itself.
 */
public abstract class FullCanvas extends Canvas{

	protected FullCanvas(){
		setFullScreenMode(true);
	}
}
