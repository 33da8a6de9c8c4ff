package com.example.makemegallery;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.example.makemegallery.adapter.FotoAdapter;
import com.example.makemegallery.pojo.Foto;

import java.io.File;
import java.util.ArrayList;

/**
 * Clase general de manejo de galería que tienes dos implementaciones
 * La primera es recibiendo una url donde se encuentran las imagenes qe 
 * piensas cargar en el GridView. Dando el tamaño del icono al cual queres 
 * ver en la galería
 * 
 * Segundo puedes enviar directamente un vector de enteros donde cada uno 
 * de los valores corresponde al id de resource en tu proyecto de android.
 */
public class Galeria extends Activity {
	
	/**
	 * Número de columnas de fotos por defecto
	 */
	public static final int NUM_COLUMNS = 2;
	
	/**
	 * Espaciado en derecha e izquierda de los iconos de fotos
	 */
	public static final int HORIZONTAL_SPACING = 10;
	
	/**
	 * Espaciado en verticalmente de los iconos de fotos en el GridView
	 */
	public static final int VERTICAL_SPACING = 10;
	
	/**
	 * Photo whose context menu is open. It is set in onCreateContextMenu and acted on in
	 * onContextItemSelected.
	 */
	private Foto fotoActual = null;

	
	/**
	 * Definición del layout de presentación para la galería
	 */
	private int layout = 0;
	
	/**
	 * Id donde reposa el icono desde la lista de resources
	 */
	private int idIcon;
	
	/**
	 * Lista de iconos de fotos que se quieren mostrar al inicializar
	 * la activity.
	 */
	private int [] resources;
	
	/**
	 * Url donde estar[an la fotos cargadas al telefono
	 */
	private String url = null;
	
	/**
	 * Id del GridView dentro del layout.
	 */
	private int idGridView;
	
	/**
	 * Adaptador que se asigna al GridView para que pueda controlar
	 * la manipulación de las fotos.
	 */
	private FotoAdapter ad;
	
	/**
	 * Lista de las fotos que se muestran en la galería
	 */
	private ArrayList<Foto> listaFotos;
	
	/**
	 * Objeto principal de la librería de galería que contiene internamente
	 * el GridView que mostrará la lista de los iconos de las fotos
	 */
	private GridView lista;
	
	/**
	 * Aquí se coloca los parametros básicos en la galería para crear 
	 * @param layout Layout que se usará como galería
	 * @param idGridView Indice del Id que se conocen del GridView
	 * @param url carpeta donde están las imagenes
	 * @param idIcon Icono por defecto para mostrar que existe una imagen
	 */
	public void setGaleria(int layout, int idGridView,
						   String url, int idIcon)
	{
		this.layout = layout;
		this.idGridView = idGridView;
		this.url = url;
		this.idIcon = idIcon;
		// inicinando
		init();
	}
	
	/**
	 * Aquí se coloca los parametros básicos en la galería para crear 
	 * @param layout Layout que se usará como galería
	 * @param idGridView Indice del Id que se conocen del GridView
	 * @param resources lista de referencias para las imagenes
	 * @param idIcon Icono por defecto para mostrar que existe una imagen
	 */
	public void setGaleria(int layout, int idGridView,
						   int [] resources, int idIcon)
	{
		this.layout = layout;
		this.idGridView = idGridView;
		this.resources = resources;
		this.idIcon = idIcon;
		
		// inicinando
		init();
	}
	
	/**
	 * Controlando el número de columnas de la grilla
	 * @param columns
	 */
	public void setNumColumns(int columns)
	{
		// lista exists only after init, so this must not be called before setGaleria.
		lista.setNumColumns(columns);
	}
	
	/**
	 * Numero de elementos por filas que tiene el grillas
	 * @return Numero de columnas
	 */
	public int getNumColumns()
	{
		return lista.getNumColumns();
	}


	
	private void init()
	{
		// Without a layout id, the current content view must already hold the GridView with
		// idGridView.
		if (layout != 0)setContentView(layout);
		// vincular layout con objeto GridView. Aquí se indicó el indice del mismo
		lista = (GridView)findViewById(idGridView);
		// separación entre columnas. Probar luego con pixeles.
		lista.setHorizontalSpacing(HORIZONTAL_SPACING);
		// separación entre filas. Probar luego con pixeles.
		lista.setVerticalSpacing(VERTICAL_SPACING);
		// linea referente a la propiedad android:stretchMode del GridView.
		lista.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// obtención del objeto display
		Display display = getWindowManager().getDefaultDisplay();
		// obtención del ancho de la pantalla. 
		int ancho = display.getWidth();
		// Column count depends on the display width in pixels: below 640 gives 2 columns,
		// otherwise 3.

		// adaptando a una vista horizontal en tablets
		if (ancho<640) {
			// aquí se envía por parámetro el número de columnas deseadas.
			setNumColumns(NUM_COLUMNS);
		} else {
			// aquí se envía por parámetro el número de columnas deseadas.
			setNumColumns(3);
		}  
		listaFotos = new ArrayList<Foto>();
		// A non-null url selects the folder as the source. Otherwise resources must be non-null.
		if (url!=null)
		{
			// traer toda la lista de archivos existentes en el directorio
			if (new File(url).exists())
			{
				File [] f = new File(url).listFiles();
				// Only plain files become photos; subfolders are skipped.
				for (int i=0;i<f.length;i++)
				{
					// Solo imagenes com archivos hijos de este directorio
					if (f[i].isFile()){
						listaFotos.add(new Foto(this, f[i] , idIcon));
					}
				}		
				// The message shows only when the folder holds no photo.
				if (listaFotos.isEmpty()) 
				{
					String sms = getResources().getString(R.string.no_photos);
					Toast.makeText(this, sms, Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			for (int i=0;i<resources.length;i++)
			{
				listaFotos.add(new Foto(this, resources[i] , idIcon));
			}
		}
		// creación adaptador. En sus parametros se coloca el contexto y
		// la lista de objetos fotos.
		ad = new FotoAdapter(this, listaFotos);
		// enviar al gridview el ad FotoAdapter. Este adaptador le entrega la lista.
		lista.setAdapter(ad);
	}
	
	public void eliminarDeLaLista(Foto fi)
	{
		// The list is rebuilt from its source right after the removal. An entry stays gone only if
		// its file no longer exists in url; with a resource list, every item is added back.
		listaFotos.remove(fi);listaFotos = new ArrayList<Foto>();
		if (url!=null)
		{
			// traer toda la lista de archivos existentes en el directorio
			if (new File(url).exists())
			{
				File [] f = new File(url).listFiles();
				for (int i=0;i<f.length;i++)
				{
					// Solo imagenes com archivos hijos de este directorio
					if (f[i].isFile()){
						listaFotos.add(new Foto(this, f[i] , idIcon));
					}
				}		
				if (listaFotos.isEmpty()) 
				{
					String sms = getResources().getString(R.string.no_photos);
					Toast.makeText(this, sms, Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			for (int i=0;i<resources.length;i++)
			{
				listaFotos.add(new Foto(this, resources[i] , idIcon));
			}
		}
		ad = new FotoAdapter(this, listaFotos);
		lista.setAdapter(ad);
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Choose Action");
	    getMenuInflater().inflate(R.menu.image_options, menu);
	    // The long-pressed view must carry a Foto.ViewHolder as its tag.
	    Foto.ViewHolder holder = (Foto.ViewHolder) v.getTag();
	    fotoActual = holder.image;
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		
		if (R.id.popupView == item.getItemId())
		{
			fotoActual.doView();
		}
		else if(R.id.popupShare == item.getItemId())
		{
			fotoActual.doShare();
		}
		else if(R.id.popupRemove == item.getItemId())
		{
			fotoActual.doRemove();
		}
		// Every item counts as handled, including ids not listed above.
		return true;
	}

}
