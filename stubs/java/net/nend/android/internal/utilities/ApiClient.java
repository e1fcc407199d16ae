// Stand-in for the nend SDK (ApiClient): there is no ad server here, so each request is answered at once with its own query as the body.
package net.nend.android.internal.utilities;

import java.io.IOException;

import net.nend.android.base.exception.AdLoadException;

public class ApiClient {
	private ApiClient() {
	}

	public interface ResponseParser<T> {
		T parse(String body) throws AdLoadException;
	}

	public static <T> T request(String query, ResponseParser<T> parser) throws IOException, AdLoadException {
		return parser.parse(query);
	}
}
