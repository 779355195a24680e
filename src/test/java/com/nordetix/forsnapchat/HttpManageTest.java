/*
 * Checks that HttpManage, given a map of parameters instead of a JSON body, sends them as a form
 * that the backend's SendEmail.do understands. The request is run directly on the test thread, so
 * the listener has fired before the assertions run. The backend records the reset mail for the
 * userid in the map.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;

import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** HttpManage's requests built from a map of parameters. */
public class HttpManageTest extends AppTest {

	@Test
	public void mapParametersAreSentAsAForm() {
		user("anna@mail.example", "anna1", 25, 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "anna@mail.example");
		final int[] event = new int[1];
		// Calling run() rather than submitting to the pool keeps the request synchronous and
		// outside the pool counts that AppTest tracks.
		new HttpManage(new HttpRequestListener() {
			@Override
			public void action(int actionCode, String resultStr, int httpFlag) {
				event[0] = actionCode;
			}
		}, "https://api.service.example/ExcavateSnapchatWeb/userinfo/SendEmail.do", params, 1).run();

		assertEquals(HttpRequestListener.EVENT_GET_DATA_SUCCESS, event[0]);
		assertEquals(Arrays.asList("anna@mail.example"), backend.resetMails());
	}
}
