/*
 * Shows a photo with glasses overlaid on detected face points, and forwards touches so the user
 * can move them. init decodes the photo file and the glasses resource, then scales the photo to
 * the view height. It centres the photo horizontally with the offset desfase and hands it to
 * FaceDetectorMK to get a FacePoints object. onDraw paints the shifted photo and then lets that
 * FacePoints draw the glasses over it. onTouchEvent passes down, move and up gestures to the same
 * FacePoints and redraws, so init must run before the first touch.
 */
package com.example.makemegallery.facemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.makemegallery.facedetector.FaceDetectorMK;
import com.example.makemegallery.facedetector.FacePoints;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceMaker extends View{

    /** Mis variables globales */
    private int ancho;
    private int alto;
    private Bitmap lienzo = null;
    private Bitmap glass = null;
    public Context ctx = null;
    private OnCompleteListener listener;
    /**
     * Horizontal offset in pixels that centres the scaled photo in the view; the photo and the
     * face points are both drawn shifted by it.
     */
    private int desfase = 0;
    /**
     * Created in init by the face detector; drawing, touch handling and quitarDesfase all delegate
     * to it.
     */
    private FacePoints points;

    public FaceMaker(Context context)
    {
        super(context);
        /** Configuramos las cosas basicas */
        this.setBackgroundColor(Color.TRANSPARENT);
        ctx = context;

    }

    public FaceMaker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        /** Configuramos las cosas basicas */
        this.setBackgroundColor(Color.TRANSPARENT);
        ctx = context;

    }

    public FaceMaker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        /** Configuramos las cosas basicas */
        this.setBackgroundColor(Color.TRANSPARENT);
        ctx = context;

    }

    /**
     * Keeps the view size for init's scaling and centring, and passes it to the listener so the
     * owner learns when the size is known.
     */
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.ancho = w;
        this.alto = h;
        if(listener != null)
        {
            listener.sizeChange(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        if(lienzo != null) {
            // Drawn at x = desfase so the narrower, height-fitted photo sits centred, with equal
            // empty margins on both sides.
            canvas.drawBitmap(lienzo, desfase, 0, null);
        }
        if(points != null)
            points.dibujar(canvas, glass, lienzo, desfase);
    }

    /**
     * Maps each gesture phase to FacePoints and redraws afterwards. Returning true on ACTION_DOWN
     * is what makes Android deliver the following MOVE and UP events.
     */
    public boolean onTouchEvent(MotionEvent event)
    {

        float x = event.getX();
        float y = event.getY();

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                points.startTouch(x, y);
                break;
            case MotionEvent.ACTION_UP:
                points.stopTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                points.moveTouch(x, y);
                break;
        }

        invalidate();
        /**
         * 	Devolveremos siempre TRUE para decir que el toque
         * 	del usuario ha sido procesado.
         */
        return true;
    }

    public void init(String urlTemp, int glassResource)
    {
        // ancho and alto are read below, and they are only set by onSizeChanged, so this needs the
        // view to have been measured first.
        lienzo = BitmapFactory.decodeFile(urlTemp);
        int originalw = lienzo.getWidth();
        int originalh = lienzo.getHeight();
        glass = BitmapFactory.decodeResource(getResources(), glassResource);
	    /*
	     * 	RESIZE DEL LIENZO:
	     */
        lienzo = resizeImage(lienzo, ancho, alto, lienzo.getWidth(), lienzo.getHeight());
        // Example: with a 1080x1920 view and a 1000x2000 photo, resizeImage gives 960x1920, so
        // desfase = 540 - 480 = 60.
        desfase = ((ancho / 2) - (lienzo.getWidth() / 2));
        // The detector receives a mutable RGB_565 copy of the scaled photo, not the decoded
        // original.
        lienzo = lienzo.copy(Bitmap.Config.RGB_565, true);
        points = FaceDetectorMK.getFacePoints(ctx, lienzo);
        // The points get the offset, the screen size and the original photo size, so they can work
        // in both screen and original-image coordinates.
        points.ponerDesfaseOjos(desfase);
        points.setScreenHeight(alto);
        points.setScreenWidht(ancho);
        points.setOriginalHeight(originalh);
        points.setOriginalWidht(originalw);
        invalidate();
    }
    /*
     * 	METODO QUE GUARDA EL BITMAP ACTUAL AL SISTEMA DE ARCHIVOS
     */
    private void guardarImagen(String urlTemp, Bitmap b){

        try {
            // PNG is lossless, so the quality value 100 has no effect. Errors are only printed,
            // and the caller is not told whether the write succeeded.
            FileOutputStream fos = new FileOutputStream(urlTemp);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /*
     * 	METODO PARA REDIMENSIONAR LA IMAGEN. ADAPTANDONOS AL TAMAÑO DE LA PANTALLA
     * 	Y EVITANDO PROBLEMAS DE MEMORIA.
     * 		Parametros...
     * 	Bitmap bmp: Imagen original ya cargado
     * 	int maxWidth: Ancho máximo permitido
     * 	int maxHeight: Alto máximo permitido
     * 	int width: Ancho de la imagen original
     * 	int height: Alto de la imagen original
     */
    private Bitmap resizeImage(Bitmap bmp, int maxWidth, int maxHeight, int width, int height){
        // The height always becomes the full maximum height and the width follows the aspect
        // ratio; maxWidth is not used, so a wide photo can end up wider than the view and give a
        // negative desfase.
        int finalHeight = maxHeight;
        int finalWidth = ((finalHeight * width) / height);

        /*
         * 	REDIMENSIONAMOS
         */
        bmp = Bitmap.createScaledBitmap(bmp, finalWidth, finalHeight, true);
        return bmp;
    }
    /*
     * 	GETTERS & SETTERS
     */
    public OnCompleteListener getListener() {
        return listener;
    }
    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }
    /**
     * Hands the current offset to FacePoints, which removes it from the point coordinates.
     */
    public void quitarDesfase()
    {
        if(points != null)
            points.quitarDesfase(desfase);
    }
    public FacePoints getPoints() {
        return points;
    }

    public void setPoints(FacePoints points) {
        this.points = points;
    }

    public int getDesfase() {
        return desfase;
    }
    public void setDesfase(int desfase) {
        this.desfase = desfase;
    }
    /** Interfaz */
    public interface OnCompleteListener
    {
        void sizeChange(int w, int h);
    }
    public Bitmap getLienzo() {
        return lienzo;
    }
    public void setLienzo(Bitmap lienzo) {
        this.lienzo = lienzo;
    }

}
