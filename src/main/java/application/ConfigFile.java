/*
 * Saves and loads a small JSON file of incremental encoder settings, building it with json-simple
 * and pretty-printing it with Gson, and rebuilds a DataStructures on load. Both directions do
 * nothing when no device is detected. Both pick the encoder-specific field from MainController's
 * detected type, so a file written under one type loads as null under the other because its key is
 * missing.
 */
package application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ConfigFile {
	
    /**
     * Re-parses a compact JSON string and writes it out indented; input that is not a JSON object
     * throws.
     */
    public static String toPrettyFormat(String jsonString) 
    {
        JsonParser parser = new JsonParser();
        
        JsonObject json = parser.parse(jsonString).getAsJsonObject();

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(json);
    }
    
	public void saveConfig(String filePath, DataStructures data) {
		if (MainController.isDeviceNotFound()) {
			return;
		}
		JSONObject jo = new JSONObject(); 
		jo.put("resolution",data.incrementalData.resolution);
		
		if (MainController.getDetectedEncoder() == MainController.EncoderType.IC_MU) {
			// A missing setting is stored as 0 rather than left out, so the key is present when
			// the file is loaded again.
			jo.put("indexPulseLength", data.incrementalData.indexPulseLength == null ? 0 : data.incrementalData.indexPulseLength.value);
		}
		else if (MainController.getDetectedEncoder() == MainController.EncoderType.IC_PZ) {
			jo.put("zGate", data.incrementalData.zGate == null ? 0 : data.incrementalData.zGate.value);
		}
		
		// A null direction throws here, before the file writer is opened.
		jo.put("directionOfRotation", data.incrementalData.directionOfRotation.value);
		
		
		// IO errors are printed and passed on, so the caller does not report a save.
		try (FileWriter file = new FileWriter(filePath)) {
			file.write(toPrettyFormat(jo.toJSONString()));
			file.flush();
		} catch (IOException t) {
			t.printStackTrace();
			throw new UncheckedIOException(t);
		}
		
	}
	
	interface Casting {
		int toInt(Object value);
	}
	
	public DataStructures openConfig(String filePath) {
		if (MainController.isDeviceNotFound()) {
			return null;
		}
		try (FileReader reader = new FileReader(filePath)) {
			JSONParser parser = new JSONParser();
	        JSONObject jsonObject = (JSONObject) parser.parse(reader);
	        DataStructures data = new DataStructures();
	        
	        // json-simple returns whole numbers as Long, so each value is unboxed through this
	        // cast; a missing key gives null and throws, which makes the method return null.
	        Casting cast = val -> ((Long) val).intValue();
	        
	        data.incrementalData.resolution = cast.toInt(jsonObject.get("resolution"));
	        
	        if (MainController.getDetectedEncoder() == MainController.EncoderType.IC_MU) {
	        	// The stored number is used as an ordinal index; an out-of-range value throws and
	        	// the method returns null.
	        	data.incrementalData.indexPulseLength = IndexPulseLength.values()[cast.toInt(jsonObject.get("indexPulseLength"))];
	        }
	        else if (MainController.getDetectedEncoder() == MainController.EncoderType.IC_PZ) {
	        	data.incrementalData.zGate = ZGate.values()[cast.toInt(jsonObject.get("zGate"))];
	        }
	        
	        // For DirectionOfRotation the saved value equals the ordinal, so 1 reads back as
	        // INVERSION.
	        data.incrementalData.directionOfRotation = DirectionOfRotation.values()[cast.toInt(jsonObject.get("directionOfRotation"))];
	        
	        return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Round-trips one file: loads it and writes the result back to the same path.
	 */
	public static void main(String arg[]) {
		File f = new File("C:\\Users\\jdoe\\Desktop\\c1.fnc");
		DataStructures data = new ConfigFile().openConfig(f.getAbsolutePath());
		System.out.println(data);
		File f2 = new File("C:\\Users\\jdoe\\Desktop\\c1.fnc");
		new ConfigFile().saveConfig(f2.getAbsolutePath(), data);
	}
}
