/*
 * One drawable face element: either a mask outline drawn as a path, or a mouth or eye bitmap sized
 * and placed from outlines. dibujar switches on tipo. A Mask fills its own path with pincel. A
 * Mouth scales foto from the width of its own bounds, limites. An eye scales foto from half the
 * width of its guide object's path and places it from its own limites. tipoFoto picks a separate
 * set of size and offset factors for each overlay style. limites stays in step with the path only
 * when the path is stored through saveRectaPoligonal.
 */
package com.example.makemegallery.pojo.faceview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class FaceViewObject {
    public enum Type {Mask, Mouth, EyeRight, EyeLeft};
    public enum TypeResources {Zombie1, Zombie2};
    /**
     * Outline of this element; for the bitmap types it is only needed as a non-null marker, while
     * placement uses limites.
     */
    private Path rectaPoligonal;
    private RectF limites;
    private Paint pincel;
    private Type tipo;
    /**
     * The mask this eye depends on; the eye resize methods read its path width, so an eye object
     * needs a guide before it is drawn.
     */
    private FaceViewObject guia;
    private Bitmap foto;
    /**
     * Overlay style; any value other than the two handled ones leaves the new size at 0, so
     * nothing is drawn.
     */
    private TypeResources tipoFoto;

    //Constructor que se utiliza para crear una máscara
    public FaceViewObject()
    {
        limites = new RectF();
    }

    //Constructor que se utiliza para crear una máscara
    public FaceViewObject(Paint pincel, Type tipo, TypeResources tipoFoto)
    {
        this.pincel = pincel;
        this.tipo = tipo;
        limites = new RectF();
        this.tipoFoto = tipoFoto;
    }

    //Constructor que se utiliza para crear un objeto dependiente de una máscara(Ejemplo ojos, boca, etc)
    public FaceViewObject(Paint pincel, Type tipo, Bitmap foto, TypeResources tipoFoto)
    {
        this.pincel = pincel;
        this.tipo = tipo;
        this.foto = foto;
        limites = new RectF();
        this.tipoFoto = tipoFoto;
    }

    //Constructor que se utiliza para crear un objeto dependiente de una máscara(Ejemplo ojos, boca, etc)
    public FaceViewObject(Path rectaPoligonal, RectF limites, Paint pincel, Type tipo)
    {
        // This constructor leaves foto and tipoFoto null, so the object can only draw as a Mask
        // path.
        this.rectaPoligonal = rectaPoligonal;
        this.limites = limites;
        this.pincel = pincel;
        this.tipo = tipo;
    }

    public Path getRectaPoligonal() {
        return rectaPoligonal;
    }

    public void saveRectaPoligonal(Path rectaPoligonal)
    {
        // Stores a copy, so later edits to the caller's path do not move this element, and it
        // recomputes limites from that copy.
        this.rectaPoligonal = new Path(rectaPoligonal);
        this.rectaPoligonal.computeBounds(limites, true);
    }

    public RectF getLimites() {
        return limites;
    }

    public void setLimites(RectF limites) {
        this.limites = limites;
    }

    public Paint getPincel() {
        return pincel;
    }

    public void setPincel(Paint pincel) {
        this.pincel = pincel;
    }

    public Type getTipo() {
        return tipo;
    }

    public void setTipo(Type tipo) {
        this.tipo = tipo;
    }

    public FaceViewObject getGuia() {
        return guia;
    }

    public void setGuia(FaceViewObject guia) {
        this.guia = guia;
    }

    /**
     * Unlike saveRectaPoligonal, this keeps the caller's path and leaves limites unchanged, so the
     * bounds can go out of step with the outline.
     */
    public void setRectaPoligonal(Path rectaPoligonal) {
        this.rectaPoligonal = rectaPoligonal;
    }

    public void dibujar(Canvas canvas)
    {
        switch(this.tipo)
        {
            case Mask:
                if(rectaPoligonal != null)
                    canvas.drawPath(rectaPoligonal, pincel);
                break;
            case Mouth:
                if(foto != null && rectaPoligonal != null)
                {
                    if(tipoFoto == TypeResources.Zombie1) {
                        Bitmap temp = resizeBitmapMouth();
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - limites.left * 0.1f, limites.top - temp.getHeight() / 2, null);
                    }
                    else if(tipoFoto == TypeResources.Zombie2){
                        // For Zombie2, t is the outline width; the mouth is shifted left by 40.5%
                        // of it and raised by 40% of the bitmap height.
                        float t = limites.right - limites.left;
                        Bitmap temp = resizeBitmapMouth();
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - t*0.405f, limites.top - temp.getHeight() * 0.4f, null);
                    }
                }
                break;
            case EyeRight:
                if(foto != null && rectaPoligonal != null)
                {
                    Bitmap temp = resizeBitmapEyeRight();
                    // t and t2 are the width and height of this eye's own outline. For Zombie2 the
                    // bitmap is roughly centred on the middle of the outline; for Zombie1 it is
                    // nudged by a fifth of the height.
                    float t = limites.right - limites.left;
                    float t2 = limites.bottom - limites.top;
                    if(tipoFoto == TypeResources.Zombie1) {
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - temp.getWidth() * 0.45f + t2 / 5f, limites.top - temp.getHeight() * 0.35f + t2 / 5f, null);
                    }
                    else if(tipoFoto == TypeResources.Zombie2){
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - temp.getWidth() * 0.45f + t/2, limites.top - temp.getHeight() * 0.4f + t2 / 2f, null);
                    }
                }
                break;
            case EyeLeft:
                if(foto != null && rectaPoligonal != null)
                {
                    Bitmap temp = resizeBitmapEyeLeft();
                    float t = limites.right - limites.left;
                    float t2 = limites.bottom - limites.top;
                    if(tipoFoto == TypeResources.Zombie1) {
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - temp.getHeight() * 0.45f + t2 / 5f, limites.top - temp.getHeight() * 0.25f + t2 / 5f, null);
                    }
                    else if(tipoFoto == TypeResources.Zombie2){
                        if (temp != null)
                            canvas.drawBitmap(temp, limites.left - temp.getWidth() * 0.55f + t/2, limites.top - temp.getHeight() * 0.4f + t2 / 2f, null);
                    }
                }
                break;
        }
    }

    private Bitmap resizeBitmapEyeLeft()
    {
        RectF p = new RectF();
        if(guia.getRectaPoligonal() != null)
            guia.getRectaPoligonal().computeBounds(p, true);
        // Half the guide mask width. If the guide has no path, p stays empty, t is 0, the size is
        // 0 and the method returns null, so nothing is drawn.
        float t = (p.right-p.left)/2;
        int newWidth=0;
        int newHeight=0;

        if(tipoFoto == TypeResources.Zombie1)
        {
            // The two comparisons together only hold when width equals height, and then the
            // proportional formula in the else branch gives the same height anyway.
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                // Example: a guide 200 px wide gives t = 100, so the left eye becomes 105 px wide
                // (+5%), while the Zombie1 right eye below becomes 98 px (-2%).
                newWidth = (int) (t + (t*0.05f));
                newHeight = newWidth;
            }
            else
            {
                newWidth = (int) (t + (t*0.05f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        else if(tipoFoto == TypeResources.Zombie2)
        {
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                newWidth = (int) (t + (t*0.05f));
                newHeight = newWidth;
            }
            else
            {
                newWidth = (int) (t + (t*0.05f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        // A zero or negative size returns null instead of calling createScaledBitmap, and dibujar
        // then skips the draw.
        return (newWidth > 0 && newHeight > 0) ? Bitmap.createScaledBitmap(foto, newWidth, newHeight, true) : null;
    }

    private Bitmap resizeBitmapEyeRight()
    {
        RectF p = new RectF();
        if(guia.getRectaPoligonal() != null)
            guia.getRectaPoligonal().computeBounds(p, true);
        float t = (p.right-p.left)/2;
        int newWidth=0;
        int newHeight=0;

        if(tipoFoto == TypeResources.Zombie1)
        {
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                newWidth = (int) (t - (t*0.02f));
                newHeight = newWidth;
            }
            else
            {
                newWidth = (int) (t - (t*0.02f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        else if(tipoFoto == TypeResources.Zombie2)
        {
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                newWidth = (int) (t - (t*0.05f));
                newHeight = newWidth;
            }
            else
            {
                newWidth = (int) (t - (t*0.05f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        return (newWidth > 0 && newHeight > 0) ? Bitmap.createScaledBitmap(foto, newWidth, newHeight, true) : null;
    }

    private Bitmap resizeBitmapMouth()
    {
        // The mouth is sized from its own bounds, not from the guide mask.
        float t = limites.right - limites.left;
        int newWidth=0;
        int newHeight=0;

        if(tipoFoto == TypeResources.Zombie1)
        {
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                newWidth = (int) (t + (t*0.48f));
                newHeight = newWidth;
            }
            else
            {
                // Example: limites 100 px wide and a 200x100 foto give a width of about 148 and a
                // height of 100*148/200 = 74.
                newWidth = (int) (t + (t*0.48f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        else if(tipoFoto == TypeResources.Zombie2)
        {
            if(foto.getWidth() >= foto.getHeight() && foto.getWidth() <= foto.getHeight()) //Cuadrado
            {
                newWidth = (int) (t + (t*0.45f));
                newHeight = newWidth;
            }
            else
            {
                // For Zombie2 a non-square bitmap is widened by 81% of the outline width, but a
                // square one only by 45%.
                newWidth = (int) (t + (t*0.81f));
                newHeight = foto.getHeight() * newWidth / foto.getWidth();
            }
        }
        return (newWidth > 0 && newHeight > 0) ? Bitmap.createScaledBitmap(foto, newWidth, newHeight, true) : null;
    }
}
