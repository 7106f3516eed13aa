/*
 * Draws a translucent overlay the size of a picture cell with a white ring and a pie sector for
 * upload progress. startDraw turns drawing on and stores the values without redrawing,
 * updateProgress stores values and invalidates, and stopDraw hides the progress on the next
 * redraw.
 */
package com.symelin.gym.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.symelin.gym.R;

public class UploadProgressView extends View {

    private final Context context;
    private Paint progressPaint ;
    private Paint ringPaint ;
    private RectF progressRectF ;
    private float ringWidth ;
    /**
     * Cell side in pixels; all drawing geometry is derived from it.
     */
    private final int itemSize;
    private boolean startDraw = false ;
    private long currentProgress = 0 ;
    private long totalProgress = 0 ;
    public UploadProgressView(Context context , int size) {
        super(context);
        this.context = context ;
        this.itemSize = size ;
        setBackgroundColor(0x70ffffff);
        initProgressSetting();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress( canvas );
        super.onDraw(canvas);
    }

    public void startDraw( int currentProgress, int totalProgress ){
        this.currentProgress = currentProgress ;
        this.totalProgress = totalProgress ;
        // No invalidate here, so the ring appears on the next redraw, such as the one
        // updateProgress requests.
        startDraw = true ;
    }

    public void stopDraw(){
        startDraw = false ;
    }

    private void drawProgress(Canvas canvas) {
        if( startDraw ) {
            // The ring radius is 4 px larger than the pie's, so it frames the sector.
            canvas.drawCircle( itemSize/2 , itemSize/2 , ringWidth, ringPaint );
            if( totalProgress != 0 ){
                // The sector starts at 12 o'clock and sweeps clockwise; 30 of 120 gives 90
                // degrees. A zero total draws only the ring, avoiding a division by zero.
                float angle = ((float) currentProgress / totalProgress) * 360 ;
                canvas.drawArc( progressRectF , -90 , angle , true , progressPaint );
            }
        }
    }

    private void initProgressSetting(){
        progressPaint = new Paint();
        progressPaint.setAntiAlias( true );
        progressPaint.setColor( Color.argb( 200 , 255 , 255 , 255 ) );

        ringPaint = new Paint();
        ringPaint.setAntiAlias( true );
        ringPaint.setStrokeWidth( 2 );
        ringPaint.setStyle( Paint.Style.STROKE );
        ringPaint.setColor( getResources().getColor( R.color.colorWhite ) );

        // With itemSize 232 the pie box spans 58 to 174, a radius of 58, and the ring radius is
        // 62; integer division happens before conversion to float.
        float left_top = itemSize / 4 ;
        float right_bottom = (itemSize / 4) * 3 ;
        progressRectF = new RectF( left_top , left_top , right_bottom , right_bottom );
        ringWidth = itemSize / 4 + 4 ;
    }

    public void updateProgress(long currentProgress , long totalProgress ){
        this.currentProgress = currentProgress ;
        this.totalProgress = totalProgress ;
        invalidate();
    }
}
