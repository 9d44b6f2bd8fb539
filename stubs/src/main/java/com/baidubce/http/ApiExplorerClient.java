/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. Sends the request over HTTP for real; the scheme and
 * host of the request's address are replaced by the setting "baidubce.endpoint" (system
 * property, or environment variable BAIDUBCE_ENDPOINT), which points at this machine, by
 * default at the token stand-in com.baidubce.standin.TokenServer on http://127.0.0.1:18089.
 */
package com.baidubce.http;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import com.baidubce.model.ApiExplorerRequest;
import com.baidubce.model.ApiExplorerResponse;

public class ApiExplorerClient {
    public static final String DEFAULT_ENDPOINT = "http://127.0.0.1:18089";

    static String endpoint() {
        String env = System.getenv("BAIDUBCE_ENDPOINT");
        return System.getProperty("baidubce.endpoint", env != null ? env : DEFAULT_ENDPOINT);
    }

    public ApiExplorerResponse sendRequest(ApiExplorerRequest request) {
        URI original = URI.create(request.getPath());
        String query = request.getQueryParameters().entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
        URI uri = URI.create(endpoint() + original.getRawPath() + (query.isEmpty() ? "" : "?" + query));
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30))
                .method(request.getMethod().name(), HttpRequest.BodyPublishers.noBody());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(builder.build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new ApiExplorerResponse(response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("request to " + uri + " failed: " + e.getMessage(), e);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
