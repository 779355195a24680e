// Stand-in for net.tsz.afinal.http.AjaxParams of the afinal library (not served by any registry).
// Holds string and file parameters and turns them into a multipart/form-data body (httpmime).
package net.tsz.afinal.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AjaxParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	/** The multipart body: string parts first, then file parts (named by the file name). */
	public HttpEntity getEntity(String charset) {
		Charset cs = Charset.forName(charset);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(cs);
		ContentType textType = ContentType.create("text/plain", cs);
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), textType);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			builder.addBinaryBody(entry.getKey(), file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
		}
		return builder.build();
	}
}
