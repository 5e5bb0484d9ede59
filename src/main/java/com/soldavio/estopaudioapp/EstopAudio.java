/*
 * Shows a list of phrases read from string-array resources, plays a matching raw audio clip when a
 * row is tapped, and offers a long-press menu to install that clip as ringtone, alarm or
 * notification sound, or to share the phrase text. onCreate builds the row maps with convertToHash
 * and passes them to setData, which creates MySimpleAdapter and assigns lvPaises; only after that
 * are the listeners attached. A long press stores the row index in posicion_seleccionada, and
 * onContextItemSelected reads that field to call saveas or share, so the long press must come
 * before the menu choice. The row-to-clip table appears both in the tap listener and in saveas,
 * and its order must follow the phrase array. One MediaPlayer in mp is replaced on each tap and
 * released in onDestroy.
 */
package com.soldavio.estopaudioapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The activity keeps at most one player alive at a time and remembers the last long-pressed row
 * between the long press and the context menu choice.
 */
@SuppressLint("ParserError")
public class EstopAudio extends Activity {
	
	HashMap<String, String> entry;			//name and text entry
	/**
	 * Assigned in setData, so it is null until onCreate has called setData.
	 */
	ListView lvPaises;
	/**
	 * Stays null until the first tap; each tap releases the previous player and stores a new one.
	 */
	MediaPlayer mp;
	/**
	 * Written by the long-click listener and read by onContextItemSelected when it calls saveas or
	 * share.
	 */
	int posicion_seleccionada;
	/**
	 * Set by saveas from type_sound to the RingtoneManager type whose default is replaced, for
	 * example 1 gives TYPE_ALARM.
	 */
	int valor_manager;
	/**
	 * Static, so it is shared by all instances of the activity and replaced on every onCreate.
	 */
	static LinkedList<HashMap<String, String>> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.prueba);
		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Row i pairs countries[i] with entry i of the subtitle array, and list position i selects
		// the clip in the switch tables below.
		String countries[] = getResources().getStringArray(R.array.array_paises);
		data = convertToHash(countries);
        // setData must run before registerForContextMenu and the listeners because it is what
        // assigns lvPaises.
        setData(data);
        registerForContextMenu(lvPaises);

        
        //Eventos de pulsar un elemento de la lista corto y largo 
        //and defining clicklistener on listview
        //pulsacion corta
        lvPaises.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		         // Maps the tapped row index to its raw clip, for example row 2 gives
		         // R.raw.whisky; an index outside 0 to 30 leaves sound at 0. Adding a phrase needs
		         // a new case here and the same case in saveas.
		         int sound = 0;
		         switch (position) {
		         case 0: sound =  R.raw.yolendi;
		                 break;
		         case 1: sound =  R.raw.cuandoamanece;
	                 break;
		         case 2: sound =  R.raw.whisky;
	                 break;
		         case 3: sound =  R.raw.ingles;
	                 break;
		         case 4: sound =  R.raw.mitos;
	                 break;
		         case 5: sound =  R.raw.postres;
	                 break;
		         case 6: sound =  R.raw.decirmadre;
	                 break;
		         case 7: sound =  R.raw.yyoenarabe;
	                 break;
		         case 8: sound =  R.raw.tuotuhermano;
	                 break;
		         case 9: sound =  R.raw.encornella;
	                 break;
		         case 10: sound =  R.raw.roncos;
	                 break;
		         case 11: sound =  R.raw.memato;
	                 break;
		         case 12: sound =  R.raw.racachica;
	                 break;
		         case 13: sound =  R.raw.doce;
	                 break;
		         case 14: sound =  R.raw.estoesuna;
	                 break;
		         case 15: sound =  R.raw.depm;
	                 break;
		         case 16: sound =  R.raw.aunquedamar;
	                 break;
		         case 17: sound =  R.raw.lozano;
	                 break;
		         case 18: sound =  R.raw.bailando;
	                 break;
		         case 19: sound =  R.raw.relucir;
	                 break;
		         case 20: sound =  R.raw.soyyo;
	                 break;
		         case 21: sound =  R.raw.fumar;
	                 break;
		         case 22: sound =  R.raw.ducados;
	                 break;
		         case 23: sound =  R.raw.mou;
	                 break;
		         case 24: sound =  R.raw.esguapa;
	                 break;
		         case 25: sound =  R.raw.lamina;
	                 break;
		         case 26: sound =  R.raw.esfumao;
	                 break;
		         case 27: sound =  R.raw.coserycantar;
	                 break;
		         case 28: sound =  R.raw.siteolvidas;
	                 break;
		         case 29: sound =  R.raw.elequilibrio;
	                 break;
		         case 30: sound =  R.raw.uruguay;
	                 break;
		         }
		         // Releasing the old player before creating the next one means a tap cuts off the
		         // clip still playing and frees its native resources.
		         if(mp!=null){
		        	 mp.release(); 
	         	}
		         // MediaPlayer.create returns an already prepared player, so start can follow
		         // directly without prepare.
		         mp = MediaPlayer.create(getBaseContext(), sound);
		         mp.start();
        	}
        });

		registerForContextMenu(lvPaises);
		lvPaises.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			// The index is kept in a field because onContextItemSelected reads it from there
			// rather than from the menu info. Returning true marks the long press as handled, so
			// the list does not open the context menu a second time.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				posicion_seleccionada=position;
				lvPaises.showContextMenu();
                return true;
		    }
        });        

	}

	/**
	 * Builds the adapter over the row maps, looks up the ListView from the prueba layout and
	 * attaches the adapter to it.
	 */
	private void setData(LinkedList<HashMap<String, String>> data){
		
        //Keys used in Hashmap
		String[] from = { "NOMBRE" , "PAIS" };
        
        //Ids of views in the text_list layout
		int[] to = { android.R.id.text1 , android.R.id.text2};
       
        //Instantiating an adapter to store each items
        //MySimpleAdapter defines the layout of each row
		MySimpleAdapter sAdapter;
		// The from and to arrays are handed to SimpleAdapter, but MySimpleAdapter overrides
		// getView without calling super, so that override alone fills each row.
		sAdapter = new MySimpleAdapter(getApplicationContext(), data,
                R.layout.text_list,from, to);
 
        //Getting a reference to listview of the prueba layout
        lvPaises = (ListView) findViewById(R.id.listView_paises);
         
        //Setting the adapter to the listView
        lvPaises.setAdapter(sAdapter);		
		
	}

	//Convertir las frases a elementos para pasar al adaptador de la lista
	public LinkedList<HashMap<String, String>> convertToHash(String array[]) {
		// Each row map holds NOMBRE with the phrase, PAIS with its subtitle and IMG with a
		// constant; MySimpleAdapter reads NOMBRE and PAIS by position.
		LinkedList<HashMap<String, String>> entries = 
				new LinkedList<HashMap<String, String>>();
		
		try {
			
			// subtitulo is indexed with the same i as array, so it needs at least as many entries;
			// a shorter array raises an index exception, which the catch rethrows as a
			// RuntimeException.
			String [] subtitulo=getResources().getStringArray(R.array.array_subtitulos);
			for(int i=0; i<array.length; i++) {
				HashMap<String, String> entry = new HashMap<String, String>();
				entry.put("NOMBRE", array[i]);
				entry.put("PAIS", subtitulo[i]);
				entry.put("IMG", "nuke");
				entries.add(entry);
			}
			return entries;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	

	//Menu principal
	public boolean onCreateOptionsMenu(Menu menu) {
			// Returning true makes the inflated options menu visible.
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			return true;
	}

	//Menu principal opciones
	public boolean onOptionsItemSelected(MenuItem item) {
        // MnuOpc1 closes the activity, MnuOpc2 shows the information dialog, and any other item
        // goes to the default handling.
        switch (item.getItemId()) {
        case R.id.MnuOpc1:
        	finish();
        	
            return true;
        case R.id.MnuOpc2:
    	     // show() returns the dialog, and its message TextView can only be looked up once the
    	     // dialog has been shown, which is why the text size is set afterwards.
    	     TextView tv =  (TextView)
    	    		 new AlertDialog.Builder(this)
    	     .setTitle("Información")
    	     .setMessage("EstopAudio ofrece la posibilidad de escuchar alguna de las frases que Estopa ha dicho en alguna de sus entrevistas." +
    	     		" \nMediante una pulsación larga sobre una frase podremos establecer el audio como tono de llamada, tono para nuestras alarmas " +
    	     		"o tono de notificación, además podremos compartir en las redes sociales, por correo, etc los textos de las frases." +
    	     		" \nActualmente consta de 21 frases, poco a poco iré añadiendo más y algunas opciones más a la aplicación. " +
    	     		"\n\n ******************* \nAgradecimientos:\n *******************\n\n" +
    	     		" - @fans_ejemplo por el trabajo que siempre realizan en el mundo estopero" +
    	     		" \n\n - A las personas que han dedicado un poco de su tiempo para sugerirme alguna/s frase/s :) ")
    	     .show().findViewById(android.R.id.message);
    	    		tv.setTextSize(14);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }


	    //Funcion para compartir el texto de la frase en las redes sociales o por email
	    public void share (int posicion, String titulo, String texto){
	    	
			// Builds a plain-text send intent whose body is texto followed by phrase text picked
			// by position, then lets the user choose the target app.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			// The chained conditional appends a longer fixed text for positions 0, 3, 5, 22, 23
			// and 24, and for every other position the phrase from this array; for example
			// position 7 yields texto plus cadenanombres[7], and then the suffix is added.
			String [] cadenanombres=getResources().getStringArray(R.array.array_paises);
			/*La frase según la posición seleccionada; en algunas posiciones se comparte una descripción más larga*/
    		String msj =(posicion==0) ? texto + " Yolendi es... \"yolendiñaba\"":(posicion==5) ? texto +  " Y de postre tenemos... crema catalana, macedonia, pudin, flan, yogur natural, helado vainilla, helado de chocolate, bizcocho de chocolate, bica de trives que es bizcocho gallego que está hecho con productos naturales está sacada de la manteca de la leche de la vaca":(posicion==3) ? texto +  " My name is José, my name is David, we are Estopa y ya no sabemos más inglés":(posicion==22) ? texto +  " Como os lo sabéis de la maqueta, yo lo sé, me da igual, me da igual. Porque total, es lo que pasa, pero que bueno que me alegro, hostia":(posicion==23) ? texto +  " Digamos que la gente va al bar a contar sus cosas, ahí puedes ir y decir \"me cago en Mourinho\", y... no pasa nada":(posicion==24) ? texto +  " De repente hicimos una canción que no era ni de periquitos ni de ballenas y dijimos: Esta es guapa": texto +cadenanombres[posicion];
    		msj =msj+ " - vía EstopAudio";
    		
    		sendIntent.setType("text/plain");
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);
    		sendIntent.putExtra(Intent.EXTRA_TEXT, msj);
    		// createChooser makes the system offer the list of target apps on every share instead
    		// of reusing a default.
    		startActivity(Intent.createChooser(sendIntent, "Compartir")); 
         
	    }	    
	    
	    //Context menu sobre cada item
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// The header is set before the menu file is inflated; the items it adds are handled in
			// onContextItemSelected.
			menu.setHeaderTitle("Asignar como...");
			MenuInflater inflater = getMenuInflater();
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			inflater.inflate(R.menu.menu_cxt_lista, menu);

		}

		
		 @SuppressLint("SdCardPath") 
		@Override
		    public boolean onContextItemSelected(MenuItem item) {
		        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		        // Items 1 to 3 call saveas with type_sound 0, 1 or 2; saveas returns false on a
		        // failed read or write, and then no success toast appears.
		        switch (item.getItemId()) {
		        //Tono de llamada
		            case R.id.CtxLstOpc1:
		            	   
		            	   if (saveas(posicion_seleccionada,0)){
		            		   Toast.makeText(this, "Guardado correctamente como tono de llamada", Toast.LENGTH_LONG).show();
		            	   }
		            	return true;
		     //tono de alarma
		           case R.id.CtxLstOpc2:
		     	   if (saveas(posicion_seleccionada,1)){
	            		   Toast.makeText(this, "Guardado correctamente como tono de alarma", Toast.LENGTH_LONG).show();
	            	   }
		     	   	return true;
		     //tono de notificación
		           case R.id.CtxLstOpc3:
		         	   if (saveas(posicion_seleccionada,2)){
		         		   Toast.makeText(this, "Guardado correctamente como tono de notificación", Toast.LENGTH_LONG).show();
		               	   }
		         	   	return true;
		         //share	   
		           case R.id.CtxLstOpc4:
		         	   // The subject is a single space and texto is a fixed prefix; share appends
		         	   // the phrase text for the stored row.
		         	   share(posicion_seleccionada,  " ", "Estopa: ");
		         	   	return true;
		         
		       	   default:
		       		 return super.onContextItemSelected(item);        	   
		            	
		       	}
		        	   
		    }
				
			
			/**
			 * Copies the row's raw clip into a folder chosen by type_sound, registers it in the
			 * MediaStore and sets it as the system default for that sound type; returns false if
			 * an IOException occurs on the way.
			 */
			public  boolean saveas(int ressound,int type_sound) {
				
				// Shown before the copy starts, since the copy and the content resolver calls run
				// on the calling thread.
				Toast.makeText(this, "Guardando...", Toast.LENGTH_LONG).show();
				
				 // Same position-to-clip table as the tap listener; the parameter is reused to
				 // hold the resource id from here on.
				 switch (ressound) {
		         case 0: ressound =  R.raw.yolendi;
		                 break;
		         case 1: ressound = R.raw.cuandoamanece;
	                 break;
		         case 2: ressound = R.raw.whisky;
	                 break;
		         case 3: ressound =  R.raw.ingles;
	                 break;
		         case 4: ressound =  R.raw.mitos;
	                 break;
		         case 5: ressound =  R.raw.postres;
	                 break;
		         case 6: ressound =  R.raw.decirmadre;
	                 break;
		         case 7: ressound =  R.raw.yyoenarabe;
	                 break;
		         case 8: ressound =  R.raw.tuotuhermano;
	                 break;
		         case 9: ressound =  R.raw.encornella;
	                 break;
		         case 10: ressound =  R.raw.roncos;
	                 break;
		         case 11: ressound =  R.raw.memato;
	                 break;
		         case 12: ressound =  R.raw.racachica;
	                 break;
		         case 13: ressound =  R.raw.doce;
	                 break;
		         case 14: ressound =  R.raw.estoesuna;
	                 break;
		         case 15: ressound =  R.raw.depm;
	                 break;
		         case 16: ressound =  R.raw.aunquedamar;
	                 break;
		         case 17: ressound =  R.raw.lozano;
	                 break;
		         case 18: ressound =  R.raw.bailando;
	                 break;
		         case 19: ressound =  R.raw.relucir;
	                 break;
		         case 20: ressound =  R.raw.soyyo;
	                 break;
		         case 21: ressound =  R.raw.fumar;
	                 break;
		         case 22: ressound =  R.raw.ducados;
	                 break;
		         case 23: ressound =  R.raw.mou;
	                 break;
		         case 24: ressound =  R.raw.esguapa;
	                 break;
		         case 25: ressound =  R.raw.lamina;
	                 break;
		         case 26: ressound =  R.raw.esfumao;
	                 break;
		         case 27: ressound =  R.raw.coserycantar;
	                 break;
		         case 28: ressound =  R.raw.siteolvidas;
	                 break;
		         case 29: ressound =  R.raw.elequilibrio;
	                 break;
		         case 30: ressound =  R.raw.uruguay;
	                 break;
		         }
		          
		          InputStream fIn = getBaseContext().getResources().openRawResource(ressound);
		        
		     
		    	byte[] buffer = null;
		    	try {
		    		// The buffer size comes from available(), and the clip is then read with a
		    		// single read call into that buffer.
		    		int size = fIn.available();
		    		buffer = new byte[size];
		    		fIn.read(buffer);
		    		fIn.close();
		    		/*path to store sounds*/
		    		String path = null;
		    		// Type 0, 1 and 2 each select their own folder; the three assignments are
		    		// independent, so at most one of them matches.
		    		path = type_sound == 0 ?  "/sdcard/ringtones/":path;
		    		path = type_sound == 1 ?  "/sdcard/alarm/":path;
		    		path = type_sound == 2 ?  "/sdcard/notificatios/":path;
		           
		    		// The file name is the same for every clip, so saving a new clip of the same
		    		// type overwrites the previous one in that folder.
		    		String filename = "estopaudio.mp3" ;
		    		boolean exists = (new File(path)).exists();
		    		// mkdirs also creates any missing parent folders of the path.
		    		if (!exists){(new File(path)).mkdirs();}
		    	
		    		// The stream is closed in finally whatever happened; an IOException from close
		    		// itself goes on to the outer catch, which also returns false.
		    		FileOutputStream save = null;
		    		try {
		    			save = new FileOutputStream(path+filename);
		    			save.write(buffer); 
		    			save.flush(); 
		    		} catch (FileNotFoundException e) {
		    			return false;
		    		} catch (IOException e) {
		    			return false;
		    		} finally {
		    			if (save != null) save.close();
		    		}		            
		    		// Asks the media scanner to index the newly written file by its file URI.
		    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ path+filename))); 
		    	
		    		File k = new File(path, filename);		                			                			 
		    		// The row points at the written file through DATA and carries the title, MIME
		    		// type and artist that sound pickers show.
		    		ContentValues values = new ContentValues();                		
		    		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		    		values.put(MediaStore.MediaColumns.TITLE, "EstopAudio");
		    		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    		values.put(MediaStore.Audio.Media.ARTIST, "Estopa ");
		    		
		    		// Sets the MediaStore type flags for the chosen use; for an alarm both
		    		// IS_RINGTONE and IS_ALARM are true, and IS_MUSIC is false for all three
		    		// types.
		    		if(type_sound==0){
		    			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    			values.put(MediaStore.Audio.Media.IS_ALARM, false);
		    			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		    			valor_manager=RingtoneManager.TYPE_RINGTONE ;
		    		}
		    		else if (type_sound==1){
		    			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    			values.put(MediaStore.Audio.Media.IS_ALARM, true);
		    			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		    			valor_manager=RingtoneManager.TYPE_ALARM ;
		    		}
		    		else if (type_sound==2) {
		    			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		    			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		    			values.put(MediaStore.Audio.Media.IS_ALARM, false); 
		    			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		    			valor_manager=RingtoneManager.TYPE_NOTIFICATION ;
		    		}
		    		// Removes any existing MediaStore row for the same file path first, so saving
		    		// again does not leave several rows pointing at one file.
		    		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		    		this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + k.getAbsolutePath() + "\"", null);                			
		    		// insert returns the content URI of the new row, which is then set as the
		    		// default sound for the type stored in valor_manager.
		    		Uri newUri = this.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), values);                			
		    		RingtoneManager.setActualDefaultRingtoneUri(EstopAudio.this,valor_manager, newUri);
		              
		    		} catch (IOException e) {
		    			return false;
		    			
		    		}
				return true;
			
		}

		// Releases the clip's player when the activity goes away, so it neither keeps playing nor
		// holds its resources.
		@Override
		protected void onDestroy() {
			if(mp!=null){
				mp.release();
			}
			super.onDestroy();
		}

		/*Adaptador propio para las filas de la lista*/
		public class MySimpleAdapter extends SimpleAdapter {

			/**
			 * The same list that was given to SimpleAdapter; getView reads row values from it by
			 * position.
			 */
			private LinkedList<HashMap<String, String>> results;

			//Data is the list of items we want to show
			public MySimpleAdapter(Context context, LinkedList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				results = data;
			}

			//Binds the phrase and its subtitle of each row, with the custom font and the icon
			public View getView(int position, View view, ViewGroup parent) {

				// The font is created from the asset on every getView call, once per row that is
				// bound.
				Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/256BYTES.TTF");

				View v = view;
				// A recycled row view is reused as it is, and a new one is inflated without a
				// parent only when none was passed in.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)
							getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.text_list, null);
				}

				ImageView im = (ImageView) v.findViewById(R.id.image);			
				// Every row gets the same drawable; the IMG value in the row map is not read here.
				im.setImageResource(R.drawable.nuke);
				
				TextView tt = (TextView) v.findViewById(android.R.id.text1);
				tt.setTextColor(Color.WHITE);
				// Row text comes straight from the map for this position, in white with the asset
				// font, and the subtitle under it in green.
				tt.setText(results.get(position).get("NOMBRE"));
				tt.setTypeface(typeface);
				
				TextView bt = (TextView) v.findViewById(android.R.id.text2);
				bt.setTextColor(Color.GREEN);
				bt.setText(results.get(position).get("PAIS"));
				bt.setTypeface(typeface);

				return v;
			}
		}



}
