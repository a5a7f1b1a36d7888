/*
 * Draws a radar screen: a background image, three rotating rings, the viewer's own avatar in the
 * centre, and one avatar per user in the list, placed by the distance and compass bearing from the
 * viewer's location. A horizontal slider under the radar sets the distance range. Dragging the
 * slider changes the range, and so does a pinch, through the ScaleGestureDetector callbacks.
 * Tapping an avatar opens a profile dialog. Sizes come from onMeasure, the slider track and ring
 * shaders from a one-shot layout listener, and the slider object from the first onDraw, so drawing
 * and touch rely on that order. A main-thread Runnable advances the sweep angle and invalidates
 * the view about every 16 ms while the view is attached.
 */
package io.elteren.liana.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.tablet.MainActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RadarView extends View implements ScaleGestureDetector.OnScaleGestureListener {

    private Paint bitmapPaint;
    private Bitmap bitmapUser;
    /**
     * Default avatar made circular by defaultTarget; it is the centre image until the viewer's own
     * avatar loads, and it is also the placeholder for any user whose image is not cached yet.
     */
    private Bitmap bitmapMe = null;
    private Paint circlePaint;
    private Paint circlePaint1;
    private Paint circlePaint2;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Paint sliderPaint;
    private Paint sliderLeftPaint;

    private Point  pointStart;

    /**
     * Set by the first onDraw once the slider exists; until then updatePointOnSlider leaves the
     * radius unchanged.
     */
    private boolean initialisedSlider;
    private PointF point;

    private Paint pointColor;
    private Paint userColor;

    private Slider slider;

    private Transformation transformation;

    /**
     * X coordinate of the slider's intro animation; it starts at the track's left end and grows by
     * 10% per frame until it reaches centerX.
     */
    private int animateSlider;
    private ArrayList<UsersList> users = new ArrayList<UsersList>();
    /**
     * Current radar range in meters, compared directly with Location.distanceTo results and kept
     * within minRadius..maxRadius by updatePointOnSlider.
     */
    private int radius = 100;
    private int maxRadius = 10000;
    private int minRadius = 100;

    /**
     * Static, so pxFromDp and getCircularBitmap use the density set by the most recent init of any
     * instance.
     */
    private static float density;

    private Context context;
    private boolean isTablet;
    // Animation rotate ========================================================================
    private Runnable rotateRadar;

    /**
     * Avatar bitmaps keyed by user id, filled by userTarget callbacks and read each frame in
     * onDraw.
     */
    private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
    /**
     * Both Location objects are reused every frame; only their latitude and longitude are
     * overwritten before each distance and bearing call.
     */
    private Location myLocation = new Location("");
    private Location userLocation = new Location("");
    /**
     * The viewer's own coordinates, set by setMyLocation and copied into myLocation for each user.
     */
    private double userLatitude;
    private double userLongitude;
    //Canvas size ==========================================.
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int centerX = 0;
    private int centerY = 0;

    /**
     * Ring step in pixels: rings have radii of 1, 2 and 3 steps, so the outer ring spans
     * viewWidth.
     */
    private int circleWidth = 0;

    private RectF circle;
    private RectF circle1;
    private RectF circle2;

    private Paint textColor;
    /**
     * Degrees subtracted from every user's bearing before placement, which turns all markers
     * together.
     */
    private float angle = 0;
    private float scale;
    /**
     * Pinch zoom factor, multiplied per scale event and clamped to 0.9..1.1; it is never reset
     * between gestures.
     */
    private float scaleFactor = 1.0f;
    private Matrix scaleMatrix;
    private Bitmap circleBackground;
    private boolean usLocale = false;
    private boolean animate = true;

    private int sliderStart, sliderStop,sliderTop, sliderBottom;
    private ScaleGestureDetector mScaleDetector;
    private Bitmap myCircleImage = null;
    /**
     * Sweep rotation in degrees. It only decreases, by 1.2 per tick, so the rings turn
     * counter-clockwise and the value grows without bound in the negative direction.
     */
    private float rotateAngle;
    /**
     * True during a pinch, so the lifting finger of a pinch does not count as an avatar tap.
     */
    private boolean isScale = false;

    /**
     * Slider coords..
     */

    class Slider {

        /**
         * Position of the slider dot in view pixels; after construction only the x coordinate is
         * changed.
         */
        private int coordX;
        private int coordY;

        Slider(Point point, int thickness){
            setCoordX(point.x);
            setCoordY(point.y);
        }

        public void setCoordX(int coordX) {
            this.coordX = coordX;
        }


        public int getCoordX() {
            return this.coordX;
        }

        public void setCoordY(int coordY) {
            this.coordY = coordY;
        }

        public int getCoordY() {
            return this.coordY;
        }


    }


    // Setters ===============

    public void setUsers(ArrayList<UsersList> users) {
        // Replacing the list sends the slider back to just right of its start. With coordX at
        // sliderStart+1, any later radius computation starts from the minimum.
        this.users = users;
        if(slider != null){
            slider.setCoordX(sliderStart+1);
            this.radius = minRadius;
        }

    }

    public void setAngle(float angle){
        // Takes effect on the next frame, because onDraw reads it when it places each marker.
        this.angle = angle;
    }

    public void setMaxRadius(int radius) {
        // Upper end of the slider scale; updatePointOnSlider maps the full track width onto
        // 0..maxRadius.
        this.maxRadius = radius;
    }

    public void setMinRadius(int radius) {
        // The current radius is reset to the new minimum at once, even if the slider dot is
        // further right.
        this.minRadius = radius;
        this.radius = minRadius;
    }

    public void setMyLocation(Double latitude, Double longitude) {
        // The viewer's position goes into the fields named userLatitude and userLongitude, which
        // onDraw copies into myLocation. Like setUsers, it resets the slider and radius to their
        // minimum.
        this.userLatitude = latitude;
        this.userLongitude = longitude;
        if(slider != null){
            slider.setCoordX(sliderStart+1);
            this.radius = minRadius;
        }
    }


    /*
    Constructors = ============================================================================================
     */
    public RadarView(Context context) {
        super(context);
        this.context = context;
        // Each constructor ends in init, so every instance gets the same paints, targets and
        // listeners.
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RadarView(Context context,
                     AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadarView(Context context,
                     AttributeSet attrs,
                     int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();

    }


    /**
     * Builds the paints and starts the avatar loads. It also registers the layout listener that
     * places the slider track and ring shaders, and it creates the sweep Runnable; the Runnable is
     * started later, in onAttachedToWindow.
     */
    private void init() {

        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        point = new PointF();

        // Compares the default locale's ISO3 country with the US one; the result only chooses the
        // unit suffix of the distance label.
        if(Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
            usLocale = true;
        }

        // pxFromDp is called just below, so density has to be set before the transformation and
        // the avatar requests.
        density = context.getResources().getDisplayMetrics().density;
        transformation = new RoundedTransformNearby(pxFromDp(34), 0);
        mScaleDetector = new ScaleGestureDetector(context, this);
        // The default avatar goes to defaultTarget, which stores it as bitmapMe for the centre and
        // as a placeholder for users.
        Picasso.with(context)
                .load(R.drawable.default_avatar)
                .transform(transformation)
                .resize(pxFromDp(70), pxFromDp(70))
                .into(defaultTarget);
        // The viewer's own avatar is requested only when the profile has a non-empty URL;
        // otherwise the centre keeps bitmapMe.
        if(Profile.getInstance(getContext()).getAvatarUrl() != null  && !Profile.getInstance(getContext()).getAvatarUrl().equals("")) {
            Picasso.with(getContext())
                    .load(Profile.getInstance(getContext()).getAvatarUrl())
                    .centerCrop()
                    .error(R.drawable.default_avatar)
                    .transform(transformation)
                    .resize(pxFromDp(70), pxFromDp(70))
                    .into(myImageTarget);
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        // Big circle.
        circlePaint = new Paint();
        circlePaint.setStrokeCap(Paint.Cap.SQUARE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        circlePaint1 = new Paint();
        circlePaint1.setStrokeCap(Paint.Cap.SQUARE);
        circlePaint1.setStyle(Paint.Style.FILL);
        circlePaint1.setAntiAlias(true);

        circlePaint2 = new Paint();
        circlePaint2.setStrokeCap(Paint.Cap.SQUARE);
        circlePaint2.setStyle(Paint.Style.FILL);
        circlePaint2.setAntiAlias(true);


        circle = new RectF();
        circle1 = new RectF();
        circle2 = new RectF();

        // Actual line.
        sliderPaint = new Paint();
        sliderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sliderPaint.setStrokeWidth(pxFromDp(5));
        sliderPaint.setColor(Color.parseColor("#FFFFFF"));
        sliderPaint.setStrokeJoin(Paint.Join.ROUND);
        sliderPaint.setStrokeCap(Paint.Cap.ROUND);
        sliderPaint.setPathEffect(new CornerPathEffect(10));

        // Left side Line with blue color
        sliderLeftPaint = new Paint();
        sliderLeftPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sliderLeftPaint.setStrokeWidth(pxFromDp(5));
        sliderLeftPaint.setColor(context.getResources().getColor(R.color.blue));
        sliderLeftPaint.setStrokeJoin(Paint.Join.ROUND);
        sliderLeftPaint.setStrokeCap(Paint.Cap.ROUND);
        sliderLeftPaint.setPathEffect(new CornerPathEffect(10));

        setFocusable(true);

        pointStart = new Point();

        initialisedSlider = false;

        pointColor = new Paint();
        pointColor.setStyle(Paint.Style.FILL_AND_STROKE);
        pointColor.setStrokeWidth(pxFromDp(5));
        pointColor.setColor(context.getResources().getColor(R.color.blue));

        userColor = new Paint();
        userColor.setColor(Color.WHITE);
        userColor.setAntiAlias(true);

        // text color
        textColor = new Paint();
        textColor.setColor(Color.WHITE);
        textColor.setTextSize(getResources().getDimensionPixelSize(R.dimen.radar_distance_text));
        textColor.setFakeBoldText(true);

        scaleMatrix = new Matrix();


        // Placeholder background, replaced by a copy scaled to viewWidth in every onMeasure.
        circleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.radar_cricle_bg);

        // Add view tree observer to get the view dimensions.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Each SweepGradient fades from its colour to fully transparent around the centre
                // from onMeasure; rotating the canvas in onDraw turns this fade into the moving
                // sweep.
                SweepGradient shader = new SweepGradient(centerX, centerY, Color.parseColor("#67ACD6"), 0);
                SweepGradient shader1 = new SweepGradient(centerX, centerY, Color.parseColor("#3289C5"), 0);
                SweepGradient shader2 = new SweepGradient(centerX, centerY, getResources().getColor(R.color.blue), 0);
                circlePaint.setShader(shader);
                circlePaint.setAlpha(90);
                circlePaint1.setShader(shader1);
                circlePaint1.setAlpha(90);
                circlePaint2.setShader(shader2);
                circlePaint2.setAlpha(90);
                // Slider track: 260 dp wide, centred on centerX, 240 dp below the radar centre,
                // with matching top and bottom so the track is a horizontal line. At density 3
                // with centerX 540, it runs from x 150 to 930.
                sliderStart = centerX - pxFromDp(130);
                sliderStop = centerX + pxFromDp(130);
                sliderTop = centerY + pxFromDp(240);
                sliderBottom = centerY + pxFromDp(240);
                animateSlider = sliderStart;
                // Very important line remove listener.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        rotateRadar = new Runnable() {
            @Override
            public void run() {
                // At 1.2 degrees every 16 ms, one full turn takes 300 ticks, about 4.8 seconds.
                rotateAngle = (float) (rotateAngle - 1.2);
                postInvalidateOnAnimation();
                // The runnable reposts itself, so the single post in onAttachedToWindow keeps it
                // running until onDetachedFromWindow removes it.
                handler.postDelayed(this, 16);
            }
        };

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On tablets the radar uses half the view width; on phones it uses the full width minus 16
        // dp. Example: a phone 1080 px wide at density 3 gives viewWidth 1032, circleWidth 172 and
        // ring radii 172, 344 and 516.
        if(isTablet) {
            viewWidth = getMeasuredWidth() / 2;
        } else {
            viewWidth = getMeasuredWidth()- pxFromDp(16);
        }
        viewHeight = getMeasuredHeight();
        centerX = getMeasuredWidth() / 2;
        centerY = viewHeight / 2 - pxFromDp(40);

        // Six steps across the width make the outer ring's diameter equal to viewWidth, which is
        // also the size of the scaled background bitmap.
        circleWidth = viewWidth / 6;
        circleBackground = getImage(R.drawable.radar_cricle_bg, viewWidth, viewWidth);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
        super.onSizeChanged(w, h, oldw, oldh);       
        
       
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick comes after 32 ms; each tick then reposts itself.
        handler.postDelayed(rotateRadar, 32);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the sweep; the next attach starts it again.
        handler.removeCallbacks(rotateRadar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is centred on the radar centre, which sits 40 dp above the view's middle.
        canvas.drawBitmap(circleBackground, centerX - circleBackground.getWidth()  / 2, centerY - circleBackground.getHeight() / 2, bitmapPaint);


        canvas.save();
        // Only the rings are drawn inside this save/restore pair, so the rotation moves their
        // gradients and leaves the avatars, slider and label unrotated.
        canvas.rotate(rotateAngle, centerX, centerY);

        // Each ring is a filled full-circle arc; the three overlapping translucent fills darken
        // toward the centre.
        circle.set(centerX - circleWidth, centerY - circleWidth, centerX  + circleWidth, centerY + circleWidth);
        canvas.drawArc(circle, 0, 360, true, circlePaint);
        circle1.set(centerX - circleWidth*2, centerY - circleWidth*2, centerX + circleWidth*2, centerY + circleWidth*2);
        canvas.drawArc(circle1, 0, 360, true, circlePaint1);
        circle2.set(centerX - circleWidth*3, centerY - circleWidth*3, centerX + circleWidth*3, centerY + circleWidth*3);
        canvas.drawArc(circle2, 0, 360, true, circlePaint2);

        canvas.restore();

        // Check slider.
        if (!initialisedSlider) {
            // The slider object is created on the first frame, at the track's left end and on the
            // same line as the track.
            pointStart.x = centerX - pxFromDp(130);

            if(isTablet) {
                pointStart.y = centerY + pxFromDp(240);
            } else {
                pointStart.y = centerY + pxFromDp(240);
            }

            slider = new Slider(pointStart, 3);
            initialisedSlider = true;
        }

        if(animate)  {
            // The int cast truncates at each step. Example: start 150 gives 165, 181, 199 and so
            // on until centerX is reached; that point is halfway along the track and sets the
            // radius to about maxRadius / 2.
            animateSlider = (int) (animateSlider * 1.1);
            if(animateSlider >= centerX) {
                animateSlider = centerX;
                animate = false;
            }
            updatePointOnSlider(animateSlider);

        }

        for (UsersList user : users) {

            // The slider dot is repainted once per user; the larger dot drawn after the track
            // covers it at the end of the frame.
            canvas.drawCircle(slider.getCoordX(), slider.getCoordY(), pxFromDp(10), pointColor);

            myLocation.setLatitude(userLatitude);
            myLocation.setLongitude(userLongitude);

            userLocation.setLatitude(user.getLastCoordinate().getCoordinate().getLat());
            userLocation.setLongitude(user.getLastCoordinate().getCoordinate().getLng());

            // distanceTo returns meters, so distance compares directly with radius.
            float distance = myLocation.distanceTo(userLocation);
            // bearingTo measures clockwise from north, while canvas angle 0 points right with y
            // growing downward, so subtracting 90 makes north point up.
            float bearing = myLocation.bearingTo(userLocation) - 90;
            // Store distance
            user.setDistance(distance);

            point.set(centerX, centerY);

            // User is outside of the radar?
            if(distance >= radius)  {
                // Users beyond the range are turned by a full turn per radius of distance.
                // Example: distance 1500 with radius 1000 adds 540 degrees, which is the same as
                // 180.
                float factor = distance/radius*360;
                bearing = bearing + factor;
            }

            float offset;
            if(distance < radius) {
                // Pixel distance from the centre scales linearly: radius 1000, distance 500 and
                // centerX 540 give an offset of 270 px, or 135 px on a tablet after the halving.
                offset = (centerX * distance) / radius;
            } else {
                offset = (centerX * distance) / radius;
            }
            if(isTablet) {
                offset = offset / 2;
            }
            point = getPosition(point, offset, bearing - angle);
            // bearingLine is forced to 0 or below so that its % 360 falls in the same range as
            // rotateAngle % 360; Java keeps the sign of the dividend, so both stay in (-360, 0].
            int bearingLine = (int) (bearing - angle);
            if(bearingLine > 0) {
                bearingLine = bearingLine - 360;
            }
            // This stored point is what the tap test in onTouchEvent uses. It is a copy, as point
            // is reset to the centre for the next user.
            user.setPoint(new PointF(point.x, point.y));
            // Highlights a user inside the range when its angle lies 0..10 degrees from the sweep.
            // Example: rotateAngle -365 gives -5, so the window is -5..5 and a bearingLine of -3
            // passes.
            if(bearingLine % 360 <= (rotateAngle % 360) + 10 && bearingLine % 360 >= (rotateAngle % 360) && distance <= radius ) {
                if(images.get(user.getId()) != null) {
                   bitmapUser = images.get(user.getId());
                    // Nearer users are drawn larger: distance 300 of 1000 gives 0.7, while 800 of
                    // 1000 gives 0.2, which is raised to the 0.4 floor.
                    scale =  1.0f - distance / radius;
                    if(scale < 0.4f) {
                        scale = 0.4f;
                    }
                    // gap is the gap in degrees between the sweep and the user, at most 10 here.
                    // gapShare maps it to 0..0.1, so the avatar grows by 0.1 as the sweep reaches it
                    // and shrinks back as the gap widens. Example: a 3 degree gap gives gapShare 0.03
                    // and adds 0.07 to scale.
                    float gap = (rotateAngle % 360) - (bearingLine % 360);
                    float gapShare = new BigDecimal(gap / 100 % 1.0f).floatValue();
                    if(gapShare < 0) {
                        gapShare = -gapShare;
                    }

                    if(scale + (0.1f - gapShare) > scale + 0.1f) {
                        scale = 0.4f;
                    }
                    else if(scale + (0.1f - gapShare) < 0.4f) {
                        scale = 0.4f;
                    } else {
                        scale += 0.1f - gapShare;
                    }
                    // The scale is set first and the translation is applied after it, so the
                    // scaled bitmap ends up centred on the marker point.
                    scaleMatrix.setScale(scale, scale);
                    scaleMatrix.postTranslate(point.x - (bitmapUser.getWidth()*scale)/2, point.y - (bitmapUser.getHeight()*scale)/2);
                    canvas.drawBitmap(bitmapUser, scaleMatrix, userColor);
                    user.setPoint(new PointF(point.x, point.y));
                } else {
                    // Until the user's bitmap arrives, the default avatar at 0.4 stands in, once
                    // defaultTarget has set bitmapMe.
                    if (bitmapMe != null) {
                        scaleMatrix.setScale(0.4f, 0.4f);
                        scaleMatrix.postTranslate(point.x - (bitmapMe.getWidth() * 0.4f) / 2, point.y - (bitmapMe.getHeight() * 0.4f) / 2);
                        canvas.drawBitmap(bitmapMe, scaleMatrix, userColor);
                    }

                    // This request is made on every frame in which this user's image is missing,
                    // until userTarget stores it in images.
                    Picasso.with(getContext())
                            .load(user.getAvatarUrl())
                            .centerCrop()
                            .error(R.drawable.default_avatar)
                            .transform(transformation)
                            .resize(pxFromDp(70), pxFromDp(70))
                            .into(userTarget(user.getId()));
                }

            } else { // Draw avatar outside of the sweep.
                if(images.get(user.getId()) != null) {
                    bitmapUser = images.get(user.getId());
                    scale =  1.0f - distance / radius;
                    if(scale < 0.4f) {
                        scale = 0.4f;
                    }
                    scaleMatrix.setScale(scale, scale);
                    scaleMatrix.postTranslate(point.x - (bitmapUser.getWidth()*scale)/2, point.y - (bitmapUser.getHeight()*scale)/2);
                    canvas.drawBitmap(bitmapUser, scaleMatrix, userColor);
                    user.setPoint(new PointF(point.x, point.y));
                } else {
                    // Default avatar until the user's image is loaded, once it has loaded itself
                    if (bitmapMe != null) {
                        scaleMatrix.setScale(0.4f, 0.4f);
                        scaleMatrix.postTranslate(point.x - (bitmapMe.getWidth() * 0.4f) / 2, point.y - (bitmapMe.getHeight() * 0.4f) / 2);
                        canvas.drawBitmap(bitmapMe, scaleMatrix, userColor);
                    }
                    if (images.get(user.getId()) == null) {
                        Picasso.with(getContext()).load(user.getAvatarUrl()).centerCrop().error(R.drawable.default_avatar).transform(transformation).resize(pxFromDp(70), pxFromDp(70)).into(userTarget(user.getId()));
                    }
                }

            }


        }

        // The viewer's own avatar wins over the default one; both are drawn last among the images,
        // so they sit on top of any avatar near the centre.
        if(myCircleImage != null) {
            canvas.drawBitmap(myCircleImage, centerX - myCircleImage.getWidth() / 2, centerY - myCircleImage.getHeight() / 2, bitmapPaint);
        } else if(bitmapMe != null){
            canvas.drawBitmap(bitmapMe, centerX - bitmapMe.getWidth() / 2, centerY - bitmapMe.getHeight() / 2, bitmapPaint);
        }

        // The full track is drawn white, then the part left of the dot is drawn blue over it, as a
        // progress fill.
        canvas.drawLine(sliderStart, sliderTop, sliderStop, sliderBottom, sliderPaint);
        canvas.drawLine(sliderStart, sliderTop, slider.getCoordX()+1, sliderBottom, sliderLeftPaint);
        canvas.drawCircle(slider.getCoordX(), slider.getCoordY(), pxFromDp(12), pointColor);


        // Distance label
        if(isTablet) {
            if(!usLocale) {
                // The label sits 45 dp below the outer ring, starting one ring step left of
                // centre; only the unit suffix depends on usLocale.
                canvas.drawText(getContext().getString(R.string.distance) + " " + radius + " m", centerX - circleWidth, centerY + circleWidth * 3 + pxFromDp(45), textColor);
            } else {
                canvas.drawText(getContext().getString(R.string.distance) + " " + radius + " ya", centerX - circleWidth, centerY + circleWidth * 3 + pxFromDp(45), textColor);
            }
        } else {
            if(!usLocale) {
                canvas.drawText(getContext().getString(R.string.distance) + " " + radius + " m", centerX - circleWidth, centerY + circleWidth * 3 + pxFromDp(45), textColor);
            } else {
                canvas.drawText(getContext().getString(R.string.distance) + " " + radius + " ya", centerX - circleWidth, centerY + circleWidth * 3 + pxFromDp(45), textColor);
            }
        }

    }

    /**
     * Point at the given pixel distance and canvas angle from the centre. Example: angle -90 gives
     * cos 0 and sin -1, so the point lies straight above the centre.
     */
    private PointF getPosition(PointF pointCenter, float radius, float angleInDegrees) {
        // Convert from degrees to radians via multiplication by PI/180
        return new PointF(
                (float) (pointCenter.x + radius * Math.cos(Math.toRadians(angleInDegrees))),
                (float) (pointCenter.y + radius * Math.sin(Math.toRadians(angleInDegrees))) );
    }


    /**
     * Decodes the resource at its own size, makes a scaled copy, and recycles the decoded
     * original, so only the returned bitmap may be used afterwards.
     */
    public Bitmap getImage(int id, int width, int height) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
        Bitmap img = Bitmap.createScaledBitmap(bmp, width, height, true);
        bmp.recycle();
        return img;
    }

    // Target for my bitmap.
    private Target myImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Stored, not drawn: it appears on the next frame, which the sweep Runnable schedules
            // anyway.
            myCircleImage = getCircularBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };

    // Return bitmap circle drawable.
    public static Bitmap getCircularBitmap(Bitmap bitmap) {

        // Scales each axis separately to a 70 dp square, so a non-square input is stretched.
        // Example: at density 3, a 140 x 100 image becomes about 210 x 210.
        float scaleWidth = ((float) pxFromDp(70)) / bitmap.getWidth();
        float scaleHeight = ((float) pxFromDp(70)) / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // RECREATE THE NEW BITMAP
        Bitmap bitmapBackup = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        Bitmap output;
        Canvas canvas;
        Paint paint;
        Rect rect;
        float r;

        output = Bitmap.createBitmap(bitmapBackup
                .getWidth(), bitmapBackup.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);

        paint = new Paint();
        rect = new Rect(0, 0,
                bitmapBackup.getWidth(),
                bitmapBackup.getHeight());

        // The circle radius is half of the smaller side, computed with integer division before it
        // becomes a float.
        if (bitmapBackup.getWidth() > bitmapBackup.getHeight()) {
            r = bitmapBackup.getHeight() / 2;
        } else {
            r = bitmapBackup.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps bitmap pixels only where the grey circle was drawn, which crops the image
        // to a circle on a transparent background.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapBackup, rect, rect, paint);

        return output;
    }

    /*
    * Is slider on touch?
    * */
    private boolean isSliderTouch(int X, int Y) throws  Exception {
            // Raw pixel box: x within 200 px of the dot and within 20 px of the track ends, y
            // within 100 px of the dot.
            return X <= slider.getCoordX()  + 200
                    && X >= (slider.getCoordX() - 200)
                    && X <=  sliderStop + 20
                    && X >= sliderStart - 20
                    && Y <= slider.getCoordY() + 100
                    && Y >= slider.getCoordY() - 100;
    }

    /**
     * Moves the slider point to the given x coordinate and updates the radius.
     *
     * */
    private void updatePointOnSlider(int coordX) {
        // Maps the x position along the track onto meters. Example: a 780 px track with maxRadius
        // 10000 gives a delta of about 12.82, so x at sliderStart+390 gives radius 5000.
        float delta = (float) maxRadius / (sliderStop - sliderStart);
        int point = coordX - sliderStart;
        if(coordX >= sliderStart - 20 && coordX <=  sliderStop + 20) {
            if(initialisedSlider) {

                if (coordX >= sliderStart && coordX <= sliderStop) {
                    // Inside the 20 px margins the dot stays put, but the radius still updates: x
                    // at sliderStart-10 gives a negative radius, which is clamped to minRadius.
                    this.slider.setCoordX(coordX);
                }
                radius = (int) (point * delta);
                if (radius > maxRadius) {
                    radius = maxRadius;
                } else if (radius < minRadius) {
                    radius = minRadius;
                }
            }

        }
    }

    /**
     * Truncates, so pxFromDp(70) at density 2.625 gives 183, not 184.
     */
    public static int pxFromDp(float dp) {
        return (int) (dp * density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);
        // The scale detector sees each event before this switch, so onScale can change the radius
        // in the middle of a move.
        final int eventaction = ev.getAction();
        // these are the coordinates of the touched point
        int X = (int) ev.getX();
        int Y = (int) ev.getY();
        switch (eventaction) {
            case MotionEvent.ACTION_MOVE: {
                // Slider
                try {
                    if (isSliderTouch(X, Y)) {
                        // Dragging stops the intro animation so it no longer moves the dot under
                        // the finger, and the dot takes its pressed colour until the finger lifts.
                        this.animate = false;
                        pointColor.setColor(context.getResources().getColor(R.color.blue_pressed));
                        updatePointOnSlider(X);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_UP:  {
                try {
                    if (!isSliderTouch(X, Y)) {
                        // Users are tested in list order and the first hit opens its dialog; the
                        // break ends this loop, and ACTION_UP then restores the dot colour.
                        for (UsersList user : users) {

                            if (user.getPoint() != null) {
                                bitmapUser = images.get(user.getId());
                                if (isUserClick(X, Y, user.getPoint())) {
                                    // User cliked.
                                    RadarProfileDialog radarProfileDialog = new RadarProfileDialog().newInstance(user);
                                    // Show dialog
                                    radarProfileDialog.setCancelable(true);
                                    // The host Activity is cast by device type: the tablet
                                    // MainActivity on tablets, the activities package's
                                    // MainActivity otherwise.
                                    if(context.getResources().getBoolean(R.bool.isTablet)) {
                                        radarProfileDialog.show(((MainActivity)context).getFragmentManager(), "profile");
                                    } else {
                                        radarProfileDialog.show(((io.elteren.liana.activities.MainActivity)context).getFragmentManager(), "profile");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pointColor.setColor(context.getResources().getColor(R.color.blue));
                break;
            }
        }

        this.postInvalidateOnAnimation();
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private boolean isUserClick(int x, int y, PointF point) {
        // A tap counts when it lands within 20 dp of the marker point stored by onDraw, in both
        // axes.
        return !isScale && x <= point.x + pxFromDp(20) && x >= point.x - pxFromDp(20) && y <= point.y + pxFromDp(20) && y >= point.y - pxFromDp(20);

    }

    // Zoom listener


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        isScale = true;
        float val = detector.getScaleFactor();
        // Both branches give 2 - factor, which reverses the pinch: spreading the fingers by 1.05
        // gives 0.95, moving the slider left and shrinking the range.
        if(val > 1.0f) {
            val = 1.0f - val;
            val =1.0f + val ;
        } else {
            val = 1.0f - val ;
            val = 1.0f + val;
        }
        scaleFactor *= val;
        scaleFactor = Math.max(0.9f, Math.min(scaleFactor, 1.1f));
        // The dot's absolute x is scaled. Example: 600 with scaleFactor 0.95 gives 570. The result
        // is pinned to the track ends, with sliderStart+1 at the low end.
        if(slider.getCoordX() * scaleFactor > sliderStop) {
            updatePointOnSlider(sliderStop);
        }
        else if (slider.getCoordX()*scaleFactor < sliderStart) {
            updatePointOnSlider(sliderStart+1);
        } else {
            updatePointOnSlider((int) (slider.getCoordX() * scaleFactor));
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Re-enables avatar taps once the pinch is over.
        isScale = false;
    }

    // Target for the default avatar.
    private Target defaultTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Store this as non-bitmap for me, and use it until we download our own avatar
            bitmapMe = getCircularBitmap(bitmap);

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };

    private Target userTarget(String id) {
        // Each request gets its own Target that captures the id, so the bitmap is filed under the
        // right user.
        final String userId = id;
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                images.put(userId, bitmap);
                // When the cache has as many entries as the list has users, the intro animation
                // runs again; since animateSlider is already at centerX, the dot snaps to the
                // middle and the radius becomes about half of maxRadius.
                if(images.size() == users.size()) {
                    animate = true;
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
    }
}
