/*
 * Keeps a process-wide, size-capped map of bitmaps keyed by string. The map is created along with
 * the instance in getInstance, so getInstance must run before any other method. reciclaImagem and
 * clearAll recycle the bitmaps they remove.
 */
package br.com.dorvolix.eventostim;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapPool {

	private static Map<String, Bitmap> map;
	
	private static BitmapPool myPool;
	
	private static int MAX_POOL = 15;
	
	private BitmapPool(){}
	
	public static BitmapPool getInstance(){
		
		if(myPool == null){
			
			myPool = new BitmapPool();
			map = new HashMap<String, Bitmap>();
			
		}
		
		return myPool;
		
	}
	
	public Bitmap getImagem(String key){
		
		return map.get(key);	
		
	}	
	
	public void putImagem(String key, Bitmap bitmap){
		
		// With MAX_POOL 15 the map holds at most 16 entries. At 16, the first key in HashMap
		// iteration order is dropped before the put, without being recycled, and that key is not
		// necessarily the oldest.
		if(map.size() > MAX_POOL){
			
			map.remove(map.keySet().toArray()[0]);
			
		}
		
		map.put(key, bitmap);
		
	}
	
	public boolean contemImagem(String key){
		
		return map.containsKey(key);
		
	}
	
	public void reciclaImagem(String key){		
		
		Bitmap bm = map.get(key);
		map.remove(key);
		if(bm != null){
			bm.recycle();
		}
		
	}
	
	public void clearAll(){
		
		Iterator iterator = map.entrySet().iterator();
		Map.Entry entry;
		while (iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			Bitmap bm = (Bitmap)entry.getValue();
			bm.recycle();
		}
		
		map.clear();		
		
	}
	
	
	
}
