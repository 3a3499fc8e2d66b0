/*
 * Runs as a Spring component that reads how many days of logs to keep and then starts a background
 * thread that prunes dated log files in ./log every hour. Each pass reads a date from each
 * matching file name, orders those files newest first and deletes every one past the configured
 * number of days.
 */
package br.com.selnolix.core.thread;

import br.com.selnolix.core.service.ConfigFileService;
import br.com.selnolix.core.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Log implements Runnable{

	@Autowired
	private ConfigFileService configFileService;
	
	private static final Logger logger = Logger.getLogger(Log.class);
	
	private int numDias;
	
	@PostConstruct
	public void postConstruct(){
		
		// The day count must be set before the thread starts, since run reads it on every pass.
		numDias = Integer.parseInt(configFileService.read().get(ConfigFileService.LABEL_NUM_LOG));
		new Thread(this).start();
	}
	@Override
	public void run() {
		
		while(true){
	        File directory = new File("./log");

	        // get all the files from a directory
	        File[] fList = directory.listFiles();
	        // Reverse key order puts the newest date first, so the loop below keeps the first
	        // numDias files; files that share a date share one key, and only the last one put
	        // stays in the map.
	        Map<Long, File> mapFiles = new TreeMap<Long, File>(Collections.reverseOrder());
	       
	        
	        // Nothing is pruned unless the folder holds more than numDias + 1 entries.
	        if(fList.length > numDias + 1){
		        for (File file : fList) {
		        		String fileName = file.getName().replace("nucleo.log", "");
		        		// Only names whose remainder, once the base name is removed, is 11
		        		// characters (a separator plus a yyyy-MM-dd date) are considered; a date
		        		// that fails to parse yields 0, and that file is kept.
		        		if(fileName.length() == 11){
		        			Long time = getTimeFromStringDate(fileName.replace(".",""));
		        			if(time > 0)
		        				mapFiles.put(time, file);
		        		}
		                	
		        }
	        }
	        int index = 0;
	        for (Long key : mapFiles.keySet()) {
	        	index++;
	        	if(index > numDias){
	        		File file = mapFiles.get(key);
	        		String name = file.getName();
	        		file.delete();
	        		logger.info("[ARQUIVO DE LOG DELETADO - "+name+"]");
	        	}			
			}
	        
	        
			Utils.delay(3600000); // 60 min
		}
	}
	
	 private Long getTimeFromStringDate(String date){
		
		
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		 
		 try {
			 Date d = df.parse(date);

			return d.getTime();
		} catch (ParseException e) {
			logger.error(e.getStackTrace());
		}
		
		
		return 0L;
		 
	 }
}
