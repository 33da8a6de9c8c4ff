package com.example.makemegallery.pojo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.makemegallery.Galeria;
import com.example.makemegallery.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Clase que se encarga de crear un control de tipo imageView con datos sobre una foto en concreto
 *
 * Esta clase cambia la forma en la que se contruyen los Views por defecto.
 * La clase implementa el interfaz Callback de Picasso.
 * Ademas se implementa comparable para poder hacer una ordenacion de la lista.
 */
public class Foto extends ImageView implements Callback,Comparable<Foto>, PopupMenu.OnMenuItemClickListener {
    //Url de la foto que se va a utilizar
    private File url = null;
    //Numero identificador del recurso foto en caso de que no sea encesario cargar un archivo
    private int resource;
    //Drawable que se carga como botón de eliminar foto
    private int idIcon;
    //Rectangulo sobre el icono para detectar el click
    private Rect touchDelete;
    //Contexto necesariopara poder mostar el alert o carga el recurso para mostrar los iconos
    private Context ctx;
    /**
     * Constructor de la clase que pos defecto construye un control Foto con un archivo
     */
    public Foto(Context ctx, File url, int idIcon)
    {
        super(ctx);
        this.ctx = ctx;
        this.url = url;
        this.idIcon = idIcon;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Constructor de la clase que pos defecto construye un control Foto con un
     * elemento disponible en la carpeta de recursos
     */
    public Foto(Context ctx, int resource, int idIcon)
    {
        super(ctx);
        this.ctx = ctx;
        this.resource = resource;
        this.idIcon = idIcon;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Método que dibuja la foto con el icono de eliminar y el nombre del archivo
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The delete icon is scaled to 23% of the view each time it is drawn. Example: in a 400 px
        // view it is 92x92 at x 308, y 8.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), idIcon);
        int nuevoAncho = (int) (getWidth()*0.23f);
        int nuevoAlto = (int) (getHeight()*0.23f);
        icon = Bitmap.createScaledBitmap(icon, nuevoAncho, nuevoAlto, true);
        Paint p = new Paint();
        p.setAntiAlias(true);
        // Hit area for deletion. It spans from the top edge down to the bottom of the icon,
        // including the 2% margin: (308, 0, 400, 100) for 400 px.
        touchDelete = new Rect(getWidth()-nuevoAncho,0,getWidth(),(int)(nuevoAlto+getHeight()*0.02f));
        canvas.drawBitmap(icon, getWidth()-nuevoAncho, (int) (getHeight()*0.02f), p);
        p.setColor(Color.argb(120, 0, 0, 0));
        // Dark band on the bottom 10% so the white file name stays readable.
        canvas.drawRect(0, getHeight()*0.9f, getWidth(), getHeight(), p);
        p.setTextSize(getHeight()*0.05f);
        p.setTextAlign(Paint.Align.LEFT);
        p.setColor(Color.WHITE);
        if(url != null)
            canvas.drawText(url.getName(),getWidth()*0.02f,getHeight()-(getHeight()*0.03f),p);
    }

    /**
     * Metodo para la atención al click sobre la Foto
     */
    public boolean onTouchEvent(MotionEvent event){

        int x = (int)event.getX();
        int y = (int)event.getY();

        if(event.getAction() == MotionEvent.ACTION_UP){
            // Only file-backed photos can be deleted; resource photos fall through to the menu.
            if(touchDelete.contains(x,y) && url != null)
            {
                //Mostramos una alerta para saber si realmente se quiere borrar
                new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getResources().getString(R.string.titulo_eliminar))
                        .setMessage(ctx.getResources().getString(R.string.descripcion_eliminar))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doRemove();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            else
            {
                ((Galeria)ctx).registerForContextMenu(this);
                ((Galeria)ctx).openContextMenu(this);
                ((Galeria)ctx).unregisterForContextMenu(this);
            }
        }
        return true;
    }

    /**
     * Método que se encarga de cargar la vista que se añadira al gridview
     */
    public View getView(Context ctx, View v) {
        ViewHolder holder;
        if (v == null) {//Si la vista es nula se crea una foto y se guarda en la holder
            if(url != null)
                v = new Foto(ctx,url,idIcon);
            else
                v = new Foto(ctx,resource,idIcon);
            holder = new ViewHolder();
            holder.image = (Foto) v;
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if(url != null) {
            holder.image.setUrl(url);
            Picasso.with(this.ctx)
                    .load(url)
                    .resizeDimen(R.dimen.dimen_foto, R.dimen.dimen_foto)
                    .centerInside()
                    .tag(this.ctx)
                    .into(holder.image);
        }
        else
        {
            holder.image.setUrl(null); // a recycled cell may still hold a file
            holder.image.setResource(resource);
            Picasso.with(this.ctx)
                    .load(resource)
                    .resizeDimen(R.dimen.dimen_foto, R.dimen.dimen_foto)
                    .centerInside()
                    .tag(this.ctx)
                    .into(holder.image);
        }
        return v;
    }
    /**
     * Se hace coincidir las medidas al ancho tambien
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square cell: height equals the measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
    /**
     * Funcion que se encarga de compartir una imagen
     */
    public void doShare(){
        if (url == null) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Only url can be shared or viewed; resource-based photos have no file, so nothing opens.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(url));
        sendIntent.setType("image/*");
        ctx.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.titulo_compartir)));
    }
    /**
     * Funcion que se encarga de eliminar un fichero
     */
    public void doRemove(){
        // a resource-based photo has no file: it cannot be removed
        if (url != null && url.delete()){
            Toast.makeText(ctx,ctx.getResources().getString(R.string.confirmar_eliminar),Toast.LENGTH_SHORT).show();
            // The tag is cleared before the activity removes this view from its list.
            setTag(null);
            ((Galeria) ctx).eliminarDeLaLista(this);
        }
        else{
            Toast.makeText(ctx,ctx.getResources().getString(R.string.error_eliminar),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Funcion que abre el visor predeterminado para imagenes
     */
    public void doView(){
        if (url == null) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(url), "image/*");
        ctx.startActivity(intent);
    }
    /**
     * Clase que almacena las clases del grid
     */
    public static class ViewHolder {
        public Foto image;
    }

    public void onError() {
    }

    /**
     * Redraws after Picasso loads the image so the icon and the name are painted over it.
     */
    public void onSuccess() {
        invalidate();
    }

    /**
     * Getters y Setters de la clase
     */
    public File getUrl() {
        return url;
    }

    public void setUrl(File url) {
        this.url = url;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    @Override
    public int compareTo(Foto another) {
        return this.url.getAbsolutePath().compareTo(another.getUrl().getAbsolutePath());
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
            if(R.id.popupView == item.getItemId()){
                doView();
            }
            else if(R.id.popupShare == item.getItemId()){
                doShare();
            }
            else if(R.id.popupRemove == item.getItemId()){
                doRemove();
            }
        // Always reports the click as handled, even for unknown ids.
        return true;
    }

}
