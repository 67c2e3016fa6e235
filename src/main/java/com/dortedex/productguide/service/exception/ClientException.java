package com.dortedex.productguide.service.exception;

import com.dortedex.productguide.service.api.util.Errors;

import org.springframework.http.HttpStatus;

/**
 * A request the client must correct; answered with its status and its Errors body.
 */
public class ClientException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final HttpStatus httpCode;
	private final Errors errors;

	public ClientException(HttpStatus httpCode, Errors errors) {
		this.httpCode = httpCode;
		this.errors = errors;
	}

	public HttpStatus getHttpCode() {
		return httpCode;
	}

	public Errors getErrors() {
		return errors;
	}
}
