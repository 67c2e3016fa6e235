/*
 * Turns exceptions thrown by any controller into JSON error responses, with Spring picking the
 * handler by exception type. A ClientException already carries its full Errors body and is
 * returned as it is. The service and file exceptions are wrapped by toResponse into a body with
 * one entry.
 */
package com.dortedex.productguide.service.api;

import com.dortedex.productguide.service.api.util.Errors;
import com.dortedex.productguide.service.exception.ClientException;
import com.dortedex.productguide.service.exception.FileException;
import com.dortedex.productguide.service.exception.ServiceException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers each of the service's exceptions with its own status and an Errors body.
 */
@RestControllerAdvice
public class ExceptionAdvice {

	@ExceptionHandler(ClientException.class)
	public ResponseEntity<Errors> handleClientException(ClientException ex) {
		return new ResponseEntity<>(ex.getErrors(), ex.getHttpCode());
	}

	@ExceptionHandler(ServiceException.class)
	public ResponseEntity<Errors> handleServiceException(ServiceException ex) {
		return toResponse(ex.getHttpCode(), ex.getMessage());
	}

	@ExceptionHandler(FileException.class)
	public ResponseEntity<Errors> handleFileException(FileException ex) {
		return toResponse(ex.getHttpCode(), ex.getMessage());
	}

	private static ResponseEntity<Errors> toResponse(HttpStatus status, String message) {
		Errors errors = new Errors();
		// The title is the status's standard reason phrase, so HttpStatus.FORBIDDEN gives the
		// title Forbidden, and the exception message becomes the detail.
		errors.addError(new Errors.Error(status.getReasonPhrase(), message));
		return new ResponseEntity<>(errors, status);
	}
}
