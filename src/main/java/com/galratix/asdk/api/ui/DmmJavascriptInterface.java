/*
 * Bridges JavaScript calls into Java: executeCommand looks up the command name in commandMap,
 * decodes the JSON string into a Map with JSONIC, and passes the name and map to the matching
 * command. This class never fills the map itself; getCommandMap hands package code the live map.
 */
package com.galratix.asdk.api.ui;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Javascript用インターフェースクラスです
 */
class DmmJavascriptInterface {

	/**
	 * JavascriptCommandをキーに紐づけるMapです<br>
	 * 名前とインスタンスを紐づけます<br>
	 * JavaScriptが呼び出した文字列とJavascriptCommandをmatchさせます<br>
	 */
	private Map<String,JavascriptInterfaceCommand> commandMap= new HashMap<String, JavascriptInterfaceCommand>();

    /**
	 * Javascript用コマンドを実行します.
	 *
	 * @param command コマンド名
	 * @param json jsonオブジェクトが文字列になったもの JSON化はJavaScript側でよろしく。
	 */
    @JavascriptInterface
    public void executeCommand(String command, String json) {

    	JavascriptInterfaceCommand comm= commandMap.get(command);
    	Log.d("Command: "+command);
    	Log.d("json: "+json);
    	// Decoding happens only for registered names, so an unknown name is logged and ignored
    	// without its JSON being parsed.
    	if(comm != null){
    		@SuppressWarnings("unchecked")
			Map<String, Object> params= JSON.decode(json, Map.class);//JSONを文字列からオブジェクトに変換する
    		comm.execute(command,params);
    	}
    }

	Map<String, JavascriptInterfaceCommand> getCommandMap() {
		return commandMap;
	}



}
