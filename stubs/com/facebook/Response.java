// Stand-in for the Facebook SDK's Graph response: an error or a graph object, never both.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final FacebookRequestError error;
	private final GraphObject graphObject;

	Response(FacebookRequestError error, GraphObject graphObject) {
		this.error = error;
		this.graphObject = graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
