package app.checks;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.rules.Check;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a rule that monitors the latency and the response code
 * of requests made to an endpoint.
 */
public class EndpointRule extends Check {
	public String destination;
	public String latency;
	public Integer code;
	public boolean latencyOk = true;
	public boolean codeOk = true;

	/** Creates a new rule to monitor requests to an endpoint. */
	public EndpointRule() {
		super(6);
	}

	@Override
	public List<String> getTargets() {
		List<String> targets = new ArrayList<>();

		// latency and code appear only after the last check found them out of bounds, since they
		// depend on latencyOk and codeOk.
		JSONObject jo = new JSONObject();
		try {
			jo.put("destination", destination);
			if (!this.latencyOk)
				jo.put("latency", this.latency);
			if (!this.codeOk)
				jo.put("code", this.code);
		} catch (JSONException e) {
		}
		targets.add(jo.toString());

		return targets;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		Endpoint endpoint = null;

		try {
			// endpoint is created before parsing, so it is never null below. A JSON error leaves
			// it partly filled; if "protocol" or "destination" is missing, destination stays null.
			endpoint = new Endpoint();
			JSONObject jo = new JSONObject(rule.type);
			// The protocol is required but not used
			jo.getString("protocol");
			endpoint.destination = jo.getString("destination");
			if (jo.has("latency"))
				endpoint.latency = jo.getString("latency");
			if (jo.has("code"))
				endpoint.code = jo.getString("code");
		} catch (JSONException e) {
		}

		if (endpoint != null) {
			float maxLatency;
			if (endpoint.latency == null || this.latency == null)
				this.latencyOk = true;
			else {
				// This compares the measured latency against the allowed one. For example, a
				// measured "120" against an allowed "100" fails. Non-numeric strings throw
				// NumberFormatException.
				maxLatency = Float.valueOf(latency);
				if (maxLatency <= Float.valueOf(endpoint.latency))
					this.latencyOk = true;
				else
					this.latencyOk = false;
			}

			// If code was never set, it is read as 0 and the code condition passes below.
			int code = this.code != null ? this.code : 0;
			// "500" fails any code from 500 to 599. "no200" fails anything outside 200 to 299, so
			// 404 fails "no200" but passes "500". Other values never fail.
			if (endpoint.code == null || this.code == null)
				this.codeOk = true;
			else if (endpoint.code.equals("500"))
				this.codeOk = !((code >= ERROR_CODE_LOWERBOUND) && (code <= ERROR_CODE_UPPERBOUND));
			else if (endpoint.code.equals("no200"))
				this.codeOk = (code >= CORRECT_CODE_LOWERBOUND) && (code <= CORRECT_CODE_UPPERBOUND);
			else
				this.codeOk = true;
			// A finding is returned only for a matching destination. The ok flags stay stored
			// either way and feed getTargets.
			if (destination.equals(endpoint.destination))
				if (!codeOk || !latencyOk) {
					Finding result = new Finding();
					return result;
				}
		}
		return null;
	}

	/** 
	 * Gets the required keys.
	 * @return Returns the required keys.
	 * */
	public List<String> getRequiredKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add("EndpointToAnalyse");
		return keys;
	}

	private static final int ERROR_CODE_UPPERBOUND = 599;
	private static final int ERROR_CODE_LOWERBOUND = 500;
	private static final int CORRECT_CODE_UPPERBOUND = 299;
	private static final int CORRECT_CODE_LOWERBOUND = 200;

	public class Endpoint {
		public String latency;
		public String code;
		public String destination;
	}
}
