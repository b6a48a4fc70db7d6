package httpresponse;

/** Stand-in for the object-storage SDK's response body of a failed request: its status and text. */
public class ResponseInfo {
    private final int statusCode;
    private final String body;

    public ResponseInfo(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public String toString() {
        return statusCode + " " + body;
    }
}
