/*
 * Draws a level-meter needle. Each frame reads the peak volume from the attached AudioSource and
 * maps it to an angle, smoothing falls. It then draws a two-tone needle over a shadowed center
 * dot. While a source is set, onDraw schedules another frame 70 ms later, so setting a source
 * starts the animation and setSource(null) stops it.
 */
package com.eltetec.euphony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.eltetec.euphony.AudioSource;

/**
 * 显示音频输入进度表
 */
public class VUMeter extends View {
  AudioSource source;
  /**
   * Current needle angle in radians, kept between π/8 and 7π/8 across frames.
   */
  float angle;
  Paint leftPaint;
  Paint rightPaint;
  Paint shadowPaint;
  Paint ringPaint;
  Paint centerPaint;

  public VUMeter(Context context) {
    super(context);
    initPaints();
  }

  public VUMeter(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  private void initPaints() {
    leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    leftPaint.setColor(Color.parseColor("#ff6e01"));
    rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    rightPaint.setColor(Color.parseColor("#d45b00"));
    shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor(Color.WHITE);
    centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    centerPaint.setColor(Color.parseColor("#428df1"));
    source = null;
    angle = 0.0f;
  }

  /**
   * 设定音频来源
   */
  public final void setSource(AudioSource source) {
    this.source = source;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The rest angle is π/8 and amplitude adds up to 3π/4 at 32768. For example, 16384 gives π/8 +
    // 3π/8 = π/2, straight up.
    float readingAngle = (float) Math.PI / 8;
    if (source != null) {
      int amp = source.consumeMaxVolume();
      readingAngle += amp * 2.3561947f / 32768;
    }
    // A rise takes effect at once, but a fall moves at most 0.18 rad per frame, about 2.6 rad per
    // second at 70 ms frames.
    if (readingAngle > angle)
      angle = readingAngle;
    else
      angle = Math.max(readingAngle, angle - 0.18f);
    angle = Math.min((float) Math.PI * 7 / 8, angle);
    // 绘制表盘指针
    float width = getWidth();
    float height = getHeight();
    // The needle is 5/9 of the height long, and its pivot is centered horizontally, 16 + 15 px
    // above the bottom.
    float length = height * 5 / 9;
    float centerRadius = 16;
    float dx = width / 2;
    float dy = height - centerRadius;
    dy -= 15;
    // 指针分左右两半，用不同颜色绘制
    float px1 = dx - length * (float) Math.cos(angle);
    float py1 = dy - length * (float) Math.sin(angle);
    float x1 = dx - 15 * (float) Math.cos(angle - 2);
    float y1 = dy - 15 * (float) Math.sin(angle - 2);
    float x2 = dx - 15 * (float) Math.cos(angle + 2);
    float y2 = dy - 15 * (float) Math.sin(angle + 2);
    Path p1 = new Path();
    p1.moveTo(px1, py1);
    p1.lineTo(dx, dy);
    p1.lineTo(x1, y1);
    p1.close();
    canvas.drawPath(p1, leftPaint);
    Path p2 = new Path();
    p2.moveTo(px1, py1);
    p2.lineTo(dx, dy);
    p2.lineTo(x2, y2);
    p2.close();
    canvas.drawPath(p2, rightPaint);
    // 绘制中心点阴影
    canvas.drawCircle(dx + 5, dy + 5, centerRadius, shadowPaint);
    // 绘制中心点白圈
    canvas.drawCircle(dx, dy, centerRadius, ringPaint);
    canvas.drawCircle(dx, dy, centerRadius - 3, centerPaint);
    if (source != null)
      postInvalidateDelayed(70);
  }
}
