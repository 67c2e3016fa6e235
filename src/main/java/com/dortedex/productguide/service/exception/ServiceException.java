package com.dortedex.productguide.service.exception;

import org.springframework.http.HttpStatus;

/**
 * This is the POJO class for customizing exception
 *
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private HttpStatus httpCode;
	
	/**
	 * This constructor initilizes message and httpcode
	 * @param httpCode
	 * @param message
	 */
	public ServiceException(HttpStatus httpCode, String message) {
		// The message is kept by Throwable and has no setter; only the status can be changed
		// later.
		super(message);
		this.httpCode=httpCode;
	}

	/**method for setting Http code
	 * @param httpCode
	 */
	public void setHttpCode(final HttpStatus httpCode) {
		this.httpCode = httpCode;
	}

	/**method for getting httpcode
	 * @return the http status code
	 */
	public HttpStatus getHttpCode() {
		return httpCode;
	}

}
