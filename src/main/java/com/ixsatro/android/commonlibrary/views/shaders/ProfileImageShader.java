/*
 * Profile image shader that holds a ProfileImageHelper but leaves reset, calculate and draw empty,
 * so using it changes no state and draws nothing on the canvas.
 */
package com.ixsatro.android.commonlibrary.views.shaders;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixsatro.android.commonlibrary.views.ProfileImageHelper;
import com.ixsatro.android.commonlibrary.views.ShaderHelper;

public class ProfileImageShader extends ShaderHelper
{
    ProfileImageHelper mHelper = new ProfileImageHelper();

    @Override
    public void reset()
    {

    }

    @Override
    public void calculate(int width, int height, float min, float max, float scale, float dx, float dy)
    {
    }

    @Override
    public void draw(Canvas canvas, Paint imagePaint, Paint borderPaint)
    {
    }
}
