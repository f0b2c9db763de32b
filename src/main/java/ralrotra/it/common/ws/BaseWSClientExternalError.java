/*
 * RuntimeException subtype that BaseWSClient's callback passes to onError only for HTTP 401 and
 * 422 responses, letting listeners distinguish them by type.
 */
package ralrotra.it.common.ws;

public class BaseWSClientExternalError extends RuntimeException {

    public BaseWSClientExternalError() {
    }

    public BaseWSClientExternalError(String detailMessage) {
        super(detailMessage);
    }

    public BaseWSClientExternalError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseWSClientExternalError(Throwable throwable) {
        super(throwable);
    }
}
