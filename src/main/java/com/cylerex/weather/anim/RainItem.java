/*
 * Models one rain streak. init places it at a random point with a random size and opacity, move
 * shifts it left and down on each frame and places it again once it leaves the area, and draw
 * paints the bitmap at the start point, or a line from start to stop when no bitmap is set. The
 * owner sets the bitmap, base step and alpha mode after construction; the alpha mode is read only
 * when a streak is placed again.
 */
package com.cylerex.weather.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class RainItem {

	private float sizeX,sizeY;
	private float startX,startY;//直线起点x,y坐标
	private float stopX,stopY;//直线终点x,y坐标
	float opt=5f;
	private float alpha;
	private Bitmap mBitmap = null;
	private float ratio = 1.0F;

	private boolean isAlpha = false,isDay = true;
	private Random random;
	private Paint paint;
	private int width,height;

	/**
	 * ratio is the height-to-width factor used for sizeY = ratio * sizeX, so each streak keeps
	 * that slope as it falls.
	 */
	public RainItem(int width,int height, float ratio, boolean isDay) {
		super();
		this.width = width;
		this.height = height;
		this.ratio = ratio;
		this.isDay = isDay;

		random = new Random();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		init(false);
	}

	public void draw(Canvas c,Context context){

		paint.setAlpha((int) (alpha * 255));


		if (mBitmap != null) {
			c.drawBitmap(mBitmap, startX, startY, paint);
		}else {
			c.drawLine(this.startX, this.startY, this.stopX, this.stopY, paint);
		}

	}

	public void init(boolean reInit) {

		// sizeX is 10..19; with ratio 2, sizeY is 20..38. startX is 30..width+29 and startY is
		// -50..height-51; width and height must be positive or nextInt throws.
		sizeX = random.nextInt(10) + 10;
		sizeY = ratio * sizeX;

		startX = random.nextInt(width) + 30;
		startY = random.nextInt(height) - 50;

		// When placed again, alpha is 1 by day or 0.7 by night, or, in alpha mode, a random value
		// clamped to at least 0.7 by day or to 0.3..0.7 by night.
		if (reInit) {
			if (isDay) {
				if (isAlpha) {
					alpha = random.nextFloat();
					if (alpha < 0.7F) {
						alpha = 0.7F;
					}
				} else {
					alpha = 1.0F;
				}
			} else {
				if (isAlpha){
					alpha = random.nextFloat();
					if (alpha < 0.3F) {
						alpha = 0.3F;
					} else if (alpha > 0.7F){
						alpha = 0.7F;
					}
				} else {
					alpha = 0.7F;
				}
			}
		}else {
			// On the first placement, streaks below the top third start invisible and the rest get
			// a random alpha from 0 up to 1.
			if (startY > height/3){
				alpha = 0.0F;
			} else {
				alpha = random.nextFloat();
			}
		}

		stopX = this.startX - this.sizeX;
		stopY = this.startY + this.sizeY;

	}

	public void move(float animatorValue){

		// The step is opt + 5 * animatorValue + 0..4; with opt 2 and value 1 it moves 7..11 px
		// left and ratio times that down.
		sizeX = opt + 5*animatorValue + random.nextInt(5);
		sizeY = ratio * sizeX;

		startX -= this.sizeX;
		stopX -= this.sizeX;

		startY += this.sizeY;
		stopY += this.sizeY;
		// The streak goes invisible within 40 px of the bottom.
		if (startY > height - 40) {
			alpha = 0.0F;
		}

		if (startY > height || startX < 0){
			init(true);
		}

	}

	public void setAlpha(boolean isAlpha) {
		this.isAlpha = isAlpha;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public void setOpt(float opt) {
		this.opt = opt;
	}
}
