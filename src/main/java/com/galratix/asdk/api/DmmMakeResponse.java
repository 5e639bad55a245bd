/*
 * Parses the proxied reply: on a 2xx status it skips any text before the first '{', decodes the
 * rest as a map of maps and copies body and rc from the first entry into a DmmMake; on any other
 * status getMake returns an empty DmmMake.
 */
package com.galratix.asdk.api;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;

public class DmmMakeResponse extends DmmResponse<DmmMakeRequest>{

	private DmmMake make;
	
	public DmmMakeResponse(DmmMakeRequest sourceRequest, HttpResponse response)
			throws IOException {
		// A null context means a 405 status never triggers the guest upgrade, so loadJson always
		// runs.
		super(sourceRequest, response,null);
	}
	
	public DmmMake getMake() {
		return make;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadJson(String json) {
		make = new DmmMake();
		if (isSuccess()) {
			int index = json.indexOf("{");
			HashMap<String, HashMap<String, Object>> data = (HashMap<String, HashMap<String, Object>>)JSON.decode(json.substring(index));
			HashMap<String, Object> res = null;
			// Only the first entry is used
			Iterator<Map.Entry<String, HashMap<String, Object>>> i = data.entrySet().iterator();
			if(i.hasNext()){
				Map.Entry<String, HashMap<String, Object>> entry = i.next();
				res = entry.getValue();
			}
			
			if(res!=null){
				make.setBody((String)res.get("body"));
				// The cast expects the decoder to return numbers as BigDecimal; intValue drops any
				// fraction.
				BigDecimal bd = (BigDecimal)res.get("rc");
				make.setRc(bd.intValue());
			}
		}
	}

}
