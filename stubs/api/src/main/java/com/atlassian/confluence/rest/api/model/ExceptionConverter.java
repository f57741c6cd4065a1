// Stand-in for the host's REST error converter: the status of a WebApplicationException, else 500.
package com.atlassian.confluence.rest.api.model;

import javax.ws.rs.WebApplicationException;

public class ExceptionConverter {

    public static class Server {

        public ErrorBean convertServiceException(Exception exception) {
            int status = exception instanceof WebApplicationException
                    ? ((WebApplicationException) exception).getResponse().getStatus() : 500;
            return new ErrorBean(status, exception.getMessage());
        }

    }

    public static class ErrorBean {

        private final int statusCode;
        private final String message;

        ErrorBean(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }

    }

}
