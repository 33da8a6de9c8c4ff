package com.example.makemegallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.makemegallery.BETA.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Clase que controla el proceso de captura inicial. Define botones para realizar
 * diferentes opciones:
 * <br>
 * <br>1. Para abrir la galeria y seleccionar una imagen para comenzar
 * <br>2. Tener el acceso directo a la cámara para tomar la foto
 */
public class Loading extends Activity
{
	/**
	 * Código de petición cuando se toma 
	 * la foto directamente desde la cámara del teléfono
	 */
	public static int FROM_CAMERA = 100;
	
	/**
	 * Código de petición cuando se realiza
	 * un recorte para optimizar la imagen.
	 */
	public static int CROP_IMAGE = 200;
	
	/**
	 * Código de petición cuando la selecionan
	 * desde la galería del telefono
	 */
	public static int FROM_GALLERY = 300;
	
	/**
	 * Identificador para incluir con extra en el Intent la ruta del archivo
	 */
	public static String EXTRA_FILE = "extra.file";
	
	/**
	 * View button con la acción de abrir la cámara de imagenes
	 */
	private View btn_camera;
	
	/**
	 * View button con la acción de abrir la galería de imagenes
	 */
	private View btn_galeria;
	
	/**
	 * Archivo principal donde se definira la imagen final
	 */
	private File fl;
	
	/**
	 * Indica si la imagen obtenida se recorta antes de entregarla
	 */
	private boolean cropImage = true;

	/**
	 * Evento que realiza la interfaz para el uso de botones
	 */
	private View.OnClickListener event;
	
	/**
	 * Contexto principal del proceso de inicialización de al app
	 */
	private Context ctx;
	
	/**
	 * Aspectos de control para la forma de la imagen para crop
	 */
	private int aspect_x = 3;
	/**
	 * Default crop ratio is 3:4, sent to the crop screen as aspectX and aspectY.
	 */
	private int aspect_y = 4;
	


	/**
	 * Iniciando el proceso de importar o tomar la foto 
	 * @param carpeta Carpeta donde esta la imagen
	 * @param archivo donde se encuentra la imagen
	 * @param idBotonCamara Boton que se usa para abrir la camara 
	 * @param idBotonGaleria Boton que se usa para abrir la galería
	 */
	public void setLoading(String carpeta , String archivo,
						   int idBotonCamara, int idBotonGaleria)
	{
		// findViewById needs the content view already set, so call this after setContentView. Both
		// button ids must exist in it.
		btn_camera = findViewById(idBotonCamara);
		btn_galeria = findViewById(idBotonGaleria);
		
		// creación archivo principal de imagen
		fl = new File(carpeta , archivo);
		// preguntar existencia carpeta
		if (!fl.getParentFile().exists())fl.getParentFile().mkdirs();
		initLoading();
	}
	
	/**
	 * Iniciando el proceso de importar o tomar la foto 
	 * @param fl Archivo donde esta la imagen
	 * @param idBotonCamara Boton que se usa para abrir la camara 
	 * @param idBotonGaleria Boton que se usa para abrir la galería
	 */
	public void setLoading(File fl, int idBotonCamara, int idBotonGaleria)
	{
		// Creates the parent folder so the captured or copied image can be written to fl.
		if (!fl.getParentFile().exists())fl.getParentFile().mkdirs();

		btn_camera = findViewById(idBotonCamara);
		btn_galeria = findViewById(idBotonGaleria);

		// creación archivo principal de imagen
		this.fl = fl;
		initLoading();
	}
	
	
	public boolean isCropImage() {
		return cropImage;
	}

	public void setCropImage(boolean cropImage) {
		this.cropImage = cropImage;
	}

	/**
	 * Iniciando el comportamiento de los botones
	 */
	private void initLoading()
	{
		/**
		 * Iniciando el contexto de la aplicación 
		 */
		ctx = this;
		
		/**
		 * Aquí se genera el comportamiento de los botones
		 */
		 event = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Acción para el uso de la cámara
				if (v.getId() == btn_camera.getId())
				{
					// Captura con la cámara a través de CropImage
					Intent i = CropImage.pickAndCrop(Loading.this, fl, CropImage.SOURCE_CAM);
					// The camera result returns under FROM_CAMERA. Like the gallery result, it
					// then goes on to cropping or straight to the listener.
					startActivityForResult(i, FROM_CAMERA);
				}

				// Acción para el uso de la galería
				else if (v.getId() == btn_galeria.getId())
				{
					// Abriendo la galería para la selección
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The picked content is copied into fl when the result arrives.
					startActivityForResult(intent, FROM_GALLERY);
				}
			}
		};
		
		// realizando la relación entre el objeto y sus evento asociado
		btn_camera.setOnClickListener(event);
		btn_galeria.setOnClickListener(event);
	}
	
	/**
	 * Recibe la información tanto desde la galería como de la cámara
	 * y del recorte de la imagen
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{

			// A crop result arrives only from the crop screen started below. A missing image-path
			// extra, or a file that cannot be decoded or rewritten, ends handling here without
			// notifying anyone. Otherwise fl is rewritten as PNG at quality 100 and its path is sent
			// under EXTRA_FILE.
			if (requestCode == CROP_IMAGE)
			{
				
				String path = data.getStringExtra("image-path");
				if (path == null) return;
				
				Bitmap bitmap = BitmapFactory.decodeFile(fl.getAbsolutePath());
				if (bitmap == null) return;
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(fl.getAbsolutePath());
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				Intent i = new Intent();
				i.putExtra(EXTRA_FILE, fl.getAbsolutePath());
				
				// The listener is optional; with none set, the result is dropped.
				if (listener!=null)listener.onSave(i);
			
			}
			
			else if (requestCode == FROM_GALLERY)
			{
				Uri imagenSel = data.getData();
				try {
		            
					File fileOut = new File(fl.getAbsolutePath());
					InputStream in = this.getContentResolver().openInputStream(imagenSel);
					OutputStream out = new FileOutputStream(fileOut);
	
				    byte[] buf = new byte[1024];
				    int len;
				    
				    // read returns -1 at the end of the stream. Each pass copies up to 1024 bytes.
				    while ((len = in.read(buf)) > 0) {
				        out.write(buf, 0, len);
				    }
				    in.close();
				    out.close();
				    
				} catch (FileNotFoundException ex) {
					Log.e(this.getPackageName(), "Fail to charge File");
					return; // nothing to crop or hand on
				} catch (IOException ex) {
					Log.e(this.getPackageName(), "Fail to copy File");
					return;
				}
			}
			
			// Camera and gallery results go to the crop screen when cropImage is true, with scale
			// off and the configured ratio. The crop result comes back as CROP_IMAGE, so this
			// branch does not repeat.
			if (requestCode != CROP_IMAGE && cropImage)
			{
				Intent intent = new Intent(this, eu.janmuller.android.simplecropimage.CropImage.class);
				intent.putExtra("image-path", fl.getAbsolutePath());
				intent.putExtra("scale", false);
				intent.putExtra("aspectX", aspect_x);
				intent.putExtra("aspectY", aspect_y);
				startActivityForResult(intent, CROP_IMAGE); 
			}
			
			else if (requestCode != CROP_IMAGE && !cropImage)
			{
				// Without cropping, the listener gets fl as soon as it is filled.
				Intent i = new Intent();
				i.putExtra(EXTRA_FILE, fl.getAbsolutePath());
				
				if (listener!=null)listener.onSave(i);
			}
			
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// A cancel from any request shows the message. Other result codes are ignored.
			String sms = getResources().getString(R.string.cancelar_foto);
			Toast.makeText(this, sms, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Listener que controla el proceso de salida de la información
     */
	private OnImageListener listener = null;

	/**
	 * Método que realiza la asignación de listene para los llamados externos
	 * @param listener
	 */
	public void setOnImageListener(OnImageListener listener) {
		this.listener = listener;
	}
	
	public interface OnImageListener{
		void onSave(Intent i);
	}


	/**
	 * Definiendo la relación de aspecto que se asinga a cada uno de los
	 * ejes de la imagen durante el proceso de crop.
	 * @param x 3 es lo ideal
	 * @param y 4 es lo ideal
	 */
	public void setAspectRatio(int x, int y) {
		// Values are read when the crop screen starts, so a change affects only later crops.
		this.aspect_x = x;
		this.aspect_y = y;
	}
	
	
}
