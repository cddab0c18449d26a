/*
 * Encodes a cpf as the single-pair form body "cpf=..." for a password-reset request, and reads the
 * email address back from the JSON reply. getEmail returns null when the reply is null, isn't a
 * JSON object, or has no email key passing Util.isNotNull.
 */
package br.com.dorvolix.eventostim.converter;

import br.com.dorvolix.eventostim.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EsqueceuSenhaConverter {
	
	 public String inputContract(String cpf){
		 StringBuilder resultado = new StringBuilder();
         try {
	         resultado.append(URLEncoder.encode("cpf", "UTF-8"));
	         resultado.append("=");
	         // No "?" prefix is added, so the result is a body and not a query string.
	         resultado.append(URLEncoder.encode(cpf,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultado = null;
		}
	   
        return resultado.toString();
	 }

     public String getEmail(String data){

         String resultado = null;

         JSONObject json;
         try {
             // A null reply is skipped before parsing, leaving the result null.
             if(data != null){
                 json = new JSONObject(data);
                 if (Util.isNotNull(json, "email")){
                     resultado = json.getString("email");
                 }
             }

         } catch (JSONException e) {
             e.printStackTrace();
         }

         return resultado;
     }
	
}
