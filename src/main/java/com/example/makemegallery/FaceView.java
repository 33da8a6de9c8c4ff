package com.example.makemegallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.makemegallery.pojo.faceview.FaceViewObject;
import com.example.makemegallery.util.ColorUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FaceView es la vista personalizada que contiene los elementos que
 * conforman la mascara que puedes personalizar, creando nuevos roles
 * de personalidades que peuedes acumular en la galer;ia personal
 */
public class FaceView extends SurfaceView {
	
	/**
	 * Steps a user can switch between; each value maps to one FaceViewObject layer built in
	 * loadMode.
	 */
	public static enum EditMode { Mask, EyeRight, EyeLeft, Mouth }
	
	/**
	 * Bitmap que contiene la mascara principal editable
	 */
	private Bitmap mascara;
	
	/**
	 * Bitmap que contiene el ojo izquierdo editable
	 */
	private Bitmap ojoIz;
	
	/**
	 * Bitmap que contiene el ojo derecho editable
	 */
	private Bitmap ojoDe;
	
	/**
	 * Bitmap que contiene la boca editable
	 */
	private Bitmap boca;
	
	/**
	 * Bitmap que contiene la imagen capturada por la camara
	 */
	private Bitmap lienzo;
	
	/**
	 * Bitmap que contiene la imagen final que se guarda y comparte
	 */
	private Bitmap image = null;
	/**
	 * Size of the scaled photo. Every resizeImage call overwrites these, so after init they hold
	 * the size from the last call, the photo resize. recortarImagen uses them as the saved image
	 * size.
	 */
	private int imgAncho = 0;
	private int imgAlto = 0;
	
	/**
	 * Objeto donde se renderizara la imagen final
	 * este no se cuenta como parte de la interfaz
	 */
	private Canvas lienzoFinal;
	
	/**
	 * Lista de modos de edición para la aplicacion
	 */
	private EditMode[] modos;
	
	/**
	 * Modo actual de edición
	 */
	private EditMode actualMode;
	
	/**
	 * Construcción de FaceView
	 */
	public FaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// asignnado a ctx el contexto del proceso funcionando
        if (!isInEditMode())
        {
	        ctx = context;
	        // obteniendo el contenedor de la superficie de la aplicacion
			contenedorSuperficie = getHolder();
			// Registrando objeto "GestorSuperficie".
			GestorSuperficie gestor = new GestorSuperficie();
			// A transparent surface lets whatever lies behind the view show through pixels cleared
			// with PorterDuff CLEAR in Draw.
			contenedorSuperficie.setFormat(PixelFormat.TRANSPARENT);			
			contenedorSuperficie.addCallback(gestor);
        }
	}
	
	/**
	 * Same setup as the three-argument constructor. The view can be used only after surfaceChanged
	 * has stored its size and init has run.
	 */
	public FaceView(Context context, AttributeSet attrs)
	{
		// ejecutando el constructor de SurfaceView
		super(context, attrs);
		// asignnado a ctx el contexto del proceso funcionando
        if (!isInEditMode())
        {
	        ctx = context;
	        // obteniendo el contenedor de la superficie de la aplicacion
			contenedorSuperficie = getHolder();
			// Registrando objeto "GestorSuperficie".
			GestorSuperficie gestor = new GestorSuperficie();
			contenedorSuperficie.setFormat(PixelFormat.TRANSPARENT);			
			contenedorSuperficie.addCallback(gestor);
        }
	}
	
	public FaceView(Context context)
	{
		// ejecutando el constructor de SurfaceView
		super(context);
		// asignnado a ctx el contexto del proceso funcionando
		if (!isInEditMode())
        {
	        ctx = context;
	        // obteniendo el contenedor de la superficie de la aplicacion
			contenedorSuperficie = getHolder();
			// Registrando objeto "GestorSuperficie".
			GestorSuperficie gestor = new GestorSuperficie();
			contenedorSuperficie.setFormat(PixelFormat.TRANSPARENT);			
			contenedorSuperficie.addCallback(gestor);
        }
	}
	
	
	/**
	 * Preparar la imagen y sus componentes para ser procesados por las diferentes máscaras
	 * @param imgPath Ruta donde esta la imagen procesada para hacer la edición
	 * @param mode Modo inicial para la edición
	 */
	public void init(String imgPath, EditMode mode)
	{
		// Cargando Recursos
		// lienzo
	    lienzo = BitmapFactory.decodeFile(imgPath);
	    
	    // mascara
	    if (idMascara!=0)
	    {
	    // The mask is scaled to the view height with its own aspect ratio. The mouth and eyes keep
	    // their resource size.
	    mascara = BitmapFactory.decodeResource(getResources(), idMascara);
		mascara = resizeImage(mascara, this.ancho , this.alto, mascara.getWidth(), mascara.getHeight());
		    // The alpha of brillo is the square root of the weighted luminance, so it stays
		    // between 0 and 15. Pure white gives 255, whose root is 15.97, so the alpha is 15.
		    // This runs only when a mask id is set; otherwise both values stay Color.WHITE.
		    colorDominante = ColorUtil.getAverageColor(lienzo);
		    brillo = Color.argb(Math.abs((int)Math.sqrt(0.299f * Color.red(colorDominante) + 0.587f * Color.green(colorDominante) + 0.114f 	* Color.blue(colorDominante))) , Color.red(colorDominante), Color.green(colorDominante), Color.blue(colorDominante));                
	    }
	    
	    // boca
	    if (idBoca!=0){
	    	boca = BitmapFactory.decodeResource(getResources(), idBoca);
	    }
	    
	    // ojoIzquierdo
	    if (idOjoL!=0){
	    	ojoIz = BitmapFactory.decodeResource(getResources(),idOjoL);
	    }
	    
	    // ojoDerecho
	    if (idOjoR!=0){
	    	ojoDe = BitmapFactory.decodeResource(getResources(),idOjoR);
	    }
		
		limite = new RectF();
        pincel = new Paint();
        pincel.setColor(Color.BLUE);
        pincel.setStrokeWidth(grosorPincel);
        pincel.setStyle(Paint.Style.STROKE);
        // Stroke width follows the view width and replaces the width set from grosorPincel just
        // above. A view 1080 px wide gives 8.1 px.
        pincel.setStrokeWidth(0.0075f*this.ancho);
	    // The photo is scaled to the view height, keeping its ratio. This call also sets imgAncho
	    // and imgAlto.
	    lienzo = resizeImage(lienzo, this.ancho , this.alto, lienzo.getWidth(), lienzo.getHeight());
	    // The off-screen bitmap has the full view size. A zero ancho or alto makes createBitmap
	    // throw, so surfaceChanged or the setters must have run first.
	    image = Bitmap.createBitmap(this.ancho, this.alto, Bitmap.Config.ARGB_8888);
	    lienzoFinal = new Canvas(image);
	    // Left offset that centres the photo horizontally. A view 1080 wide and a photo 750 wide
	    // give 165. It is negative when the photo is wider than the view.
	    desfase = (this.ancho/2) - (lienzo.getWidth()/2);
		loadMode(mode);
	}
	
	/**
	 * Cargar el modo seleccionado creando el FaceViewObject correspondiente
	 * @param mode Nuevo modo de elección
	 */
	private void loadMode(EditMode mode)
	{
		actualMode = mode;
		// Each call builds a new FaceViewObject for the chosen part, replacing the one held
		// before. Mask mode shades with mascara, so idMascara must be set before init.
		switch(mode)
		{
		case Mask:
		    pincelPrimario = new Paint();
		    pincelPrimario.setStyle(Paint.Style.FILL);
		    pincelPrimario.setShader(new BitmapShader(mascara, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		    // The mask fill tiles the mask bitmap and softens its edge with a 14 px blur radius.
		    pincelPrimario.setMaskFilter(new BlurMaskFilter(14.0f, BlurMaskFilter.Blur.NORMAL));
		    mascaraView = new FaceViewObject(pincelPrimario, FaceViewObject.Type.Mask, tipo);
			break;
		case EyeRight:
			OjoRightView = new FaceViewObject(pincel, FaceViewObject.Type.EyeRight, ojoDe, tipo);
			break;
		case EyeLeft:
			OjoLeftView = new FaceViewObject(pincel, FaceViewObject.Type.EyeLeft, ojoIz, tipo);
			break;
		case Mouth:
			bocaView = new FaceViewObject(pincel, FaceViewObject.Type.Mouth, boca, tipo);
			break;
		}
		// dibujar el modo
        dibujar();
	}
	
	/**
	 * Seleccionar otro opción como modo de edición de la imagen
	 * @param mode Nuevo modo de elección
	 */
	public void selectMode(EditMode mode)
	{
		actualMode = mode;
		loadMode(mode);
	}

	/**
	 * Paints one frame on a locked surface canvas and is called only through dibujar. Layers go in
	 * the order mask, mouth, left eye, right eye, so later ones cover earlier ones.
	 */
	protected void Draw(Canvas canvas)
	{	
		if ( !isInEditMode() && lienzo != null)
		{
			// Eliminamos todo lo que queda del lienzo anterior
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			
			// Dibujamos la foto
			canvas.drawBitmap(lienzo, desfase, 0, null);
			
			// mientras se traza solo se muestra el trazado
			if (!isPainting)
			{
				// máscara principal
				if (mascaraView != null)mascaraView.dibujar(canvas);
				// dibujar la boca
				if (bocaView != null)bocaView.dibujar(canvas);	
				// dibujar el ojo izquierdo
				if (OjoLeftView != null)OjoLeftView.dibujar(canvas);
				// dibujar el ojo derecho
				if (OjoRightView != null)OjoRightView.dibujar(canvas);
				
				// The same layers go to the off-screen bitmap that saveImage writes. That bitmap
				// therefore reflects the last frame drawn while no trace was in progress.
				if (image != null && lienzoFinal != null)
				{
					// dibujar la imagen final
					lienzoFinal.drawBitmap(lienzo, desfase, 0, null);

					// máscara principal
					if (mascaraView != null)mascaraView.dibujar(lienzoFinal);
					// dibujar la boca
					if (bocaView != null)bocaView.dibujar(lienzoFinal);	
					// dibujar el ojo izquierdo
					if (OjoLeftView != null)OjoLeftView.dibujar(lienzoFinal);
					// dibujar el ojo derecho
					if (OjoRightView != null)OjoRightView.dibujar(lienzoFinal);
				}
			}
			else
			{
				// While the finger is down, only the photo and the live trace are shown.
				canvas.drawPath(rectaPoligonal, pincel);
			}
		}
		
		
	}

	/**
	 * Metodo que controla los toques y movimientos sobre la pantalla
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Guardar temporalmente la posicion en x
		float x = event.getX();
		// Guardar temporalmente la posicion en y
		float y = event.getY();
		
		// A gesture runs DOWN, then MOVE events, then UP. DOWN starts a new path at the touch
		// point. UP closes the path back to that origin and hands it to the layer of the current
		// mode.
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_UP:
			isPainting = false;
			rectaPoligonal.lineTo(xOrigen, yOrigen);
			xp1 = x; yp1 = y;
			// Informar a las capas sobre el trazado
			if (actualMode == EditMode.Mask && mascaraView != null)mascaraView.saveRectaPoligonal(rectaPoligonal);
			if (actualMode == EditMode.Mouth && bocaView != null)bocaView.saveRectaPoligonal(rectaPoligonal);
			// The eye layers are used without a null check, so that eye mode must have been loaded
			// through init or selectMode before a trace ends. The mask layer is passed as the
			// eye's guide.
			if (actualMode == EditMode.EyeLeft){
				OjoLeftView.setGuia(mascaraView);
				OjoLeftView.saveRectaPoligonal(rectaPoligonal);
			}
			if (actualMode == EditMode.EyeRight){
				OjoRightView.setGuia(mascaraView);
				OjoRightView.saveRectaPoligonal(rectaPoligonal);
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
			isPainting = true;
			rectaPoligonal.reset();
			xp1 = x; yp1 = y;
			rectaPoligonal.moveTo(xp1, yp1);			
			xOrigen = x; yOrigen = y;
			break;
			
		case MotionEvent.ACTION_MOVE:
			rectaPoligonal.lineTo(x, y);
			xp1 = x; yp1 = y;
			break;
		}
		// Dibujar interfaz gráfica
		dibujar();

		// ejecutar este evento las veces que lo desee el usuario
		return true;
	}


	/**
	 * Metodo para redimensionar el "bitmap" a la altura indicada
	 * conservando la proporción.
	 * @param bmp imagen a la que se le cambiará el tamaño
	 * @param maxWidth ancho máximo disponible
	 * @param maxHeight nueva altura de la imagen
	 * @param width ancho actual de la imagen
	 * @param height altura actual de la imagen
	 * 
	 * @return imagen redimensionada.
	 */
	private Bitmap resizeImage(Bitmap bmp, int maxWidth, int maxHeight, int width, int height) {
		
		// Only the height target is used; the width follows the source ratio. For example, 600x800
		// scaled to height 1000 becomes 750x1000. Integer division rounds down.
		int newHeight = maxHeight;
		int newWidth = (newHeight * width) / height;
		imgAncho = newWidth;
		imgAlto = newHeight;
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}

	/**
	 * Metodo que dibuja en pantalla el contenido de la superficie.
	 */
	private void dibujar() {
		Canvas canvas = null;

		try {
			// lockCanvas returns null while the surface does not exist, and then the frame is
			// skipped. unlockCanvasAndPost runs only for a canvas that was actually locked.
			canvas = getHolder().lockCanvas();			
			if (canvas != null) {
				synchronized (getHolder()) {
					Draw(canvas);
				}
			}
		} finally {
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * Guardando en la ruta definida la imagen final formada por los componentes 
	 * de la máscara de caracterización.
	 * @param dir Carpeta donde esta la imagen
	 * @param fl Nombre de la imagen final
	 * @return Operacion correcta de guardado
	 */
	public boolean saveImage(String dir, String fl)
	{
		boolean ok = false;
		
		File io = new File(dir);
		if (!io.exists()) io.mkdirs();
		// Needs at least 5 KB (5120 bytes) free and an initialised final image. Otherwise it
		// returns false without writing.
		if (io.getFreeSpace()>=(5 * 1024) && image != null)
		{
			//Creando el archivo donde se grabara la imagen
			File archivo = new File(dir , fl);
			FileOutputStream out = null;
			
			try {
				
				// Writes the cropped copy, not the full view-sized bitmap.
				Bitmap bmpFinal = recortarImagen();
				out = new FileOutputStream(archivo);
				// PNG is lossless, so the quality value 90 has no effect. Only the temporary copy
				// is recycled; image stays in use.
				bmpFinal.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				// Liberar memoria usada por el bitmap
				bmpFinal.recycle();
				ok = true;
			    
			} catch (FileNotFoundException e) {
				Log.d("error_save", "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d("error_io", "Error accessing file: " + e.getMessage());
			}
		}
		return ok;
	}
	
	@SuppressWarnings("deprecation")
	public Intent saveAndShare(String dir, String fl)
	{
		Intent share = null;
		// Returns null when saving failed. Otherwise the shared stream is a file Uri pointing at
		// the saved PNG.
		boolean ok = saveImage(dir, fl);
		
		if (ok){
			share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir , fl)));
			share.setType("image/*");
		}
			
		return share;
	}
	
	/**
	 * Recortando la imagen final segun su con y alto que estaban definidas 
	 * por la superficie agregada en pantalla. Este recorte lo hacemos desde una 
	 * vista pequeña que dibuja la mascara final distribuida por el lienzo definido
	 * 
	 * @return Bitmap recortado
	 */
	private Bitmap recortarImagen()
	{
		// Copies a photo-sized window of the final image. Drawing at -desfase puts the photo's
		// left edge at x 0, so the side margins are dropped.
		Bitmap temp = Bitmap.createBitmap(imgAncho, imgAlto, Bitmap.Config.ARGB_8888);
		Canvas cTemp = new Canvas(temp);
		cTemp.drawBitmap(image, -desfase, 0, null);
		return temp;
	}
	
	/**
	 * @return Tipo of the figure
	 */
	public FaceViewObject.TypeResources getTipo() {
		return tipo;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(FaceViewObject.TypeResources tipo) {
		this.tipo = tipo;
	}
	
	/*
	 * Grosor para el pincel virtual
	 */
	public int getGrosorPincel() {
		return grosorPincel;
	}

	public void setGrosorPincel(int grosorPincel) {
		this.grosorPincel = grosorPincel;
	}

	public int getIdMarcara() {
		return idMascara;
	}

	public void setIdMascara(int idMascara) {
		this.idMascara = idMascara;
	}

	public int getAncho() {
		return ancho;
	}

	public void setAncho(int ancho) {
		this.ancho = ancho;
	}

	public int getAlto() {
		return alto;
	}

	public void setAlto(int alto) {
		this.alto = alto;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public Bitmap getOjoIz() {
		return ojoIz;
	}

	public int getIdOjoL() {
		return idOjoL;
	}

	public void setIdOjoL(int idOjoL) {
		this.idOjoL = idOjoL;
	}

	public int getIdOjoR() {
		return idOjoR;
	}

	public void setIdOjoR(int idOjoR) {
		this.idOjoR = idOjoR;
	}

	public int getIdBoca() {
		return idBoca;
	}

	public void setIdBoca(int idBoca) {
		this.idBoca = idBoca;
	}

	public FaceViewListener getListener() {
		return listener;
	}

	public void setListener(FaceViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Notificación del tamaño de la superficie al crearse.
	 */
	public interface FaceViewListener{
		void OnHolderChange(int width, int height);	
	}
	
	

	
	/**
	 * Clase encargada de realizar travez de la Interfaz "Callback" los
	 * métodos de retrollamada para "SurfaceView"
	 */
	private class GestorSuperficie implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// pendiente por si se necesitara realizar algo al crear la 
			// superficie.
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height)
		{	
			// la primera vez se guarda el tamaño, luego solo se redibuja
			if (!isCreated)
			{
				alto = height;
				ancho = width;
				if (listener!=null)listener.OnHolderChange(width, height);
				isCreated = true;
			}
			else
			{
				dibujar();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// pendiente por si se necesitara realizar algo al destruir la 
			// superficie.
			
		}

		
	}
	
	private FaceViewObject.TypeResources tipo = null;
	/**
	 * Altura del View definida por la aplicación
	 */
	private int alto;
	/**
	 * Ancho de FaceView
	 */
	private int ancho;
	private Context ctx;
	private SurfaceHolder contenedorSuperficie;
	private boolean isCreated = false;
	
	/**
	 * Imagen final capturada por el usuario
	 */
	private String foto;
	
	/**
	 * Id de la mascara
	 */
	private int idMascara = 0;
	
	/**
	 * Id del ojo izquierdo
	 */
	private int idOjoL = 0;
	
	/**
	 * Id del ojo derecho
	 */
	private int idOjoR = 0;
	
	/**
	 * Id de la boca
	 */
	private int idBoca = 0;
	
	/**
	 * Listener de cambios de la superficie
	 */
	private FaceViewListener listener = null;
	
	private int brillo = Color.WHITE;
    private int colorDominante = Color.WHITE;
    
    /**
     * Variables para el pincel
     */
	private Paint pincel;
	private Paint pincelPrimario;
	private RectF limite;
	private boolean isPainting = false;
	private int grosorPincel = 12;
	private Path rectaPoligonal = new Path();
	private int desfase = 0;
	
    private float xp1;
    private float yp1;
    private float xOrigen;
    private float yOrigen;
	/**
	 * Guardando componentes que almacenan cada uno de los datos
	 * necesarios para una máscara
	 */
	private FaceViewObject mascaraView;
	private FaceViewObject OjoLeftView;
	private FaceViewObject bocaView;
	private FaceViewObject OjoRightView;
}
