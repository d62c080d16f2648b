package com.norrifen.servicerequest.service.base;

import com.norrifen.exception.common.BusinessValidationException;
import com.norrifen.servicerequest.service.to.ServiceRequestBase;

/**
 * All services which are responsible for generating or canceling service requests 
 * should implement this interface.
 */
public interface ServiceRequestServiceInterface {

    /**
     * process the incoming service request from mq.
     *
     * @param request incoming mq request message
     */
    public void processRequest(Object request);

    /**
     * Checks validity of incoming request message.
     *
     * @param request object
     * @return Integer indicating status code of validity
     * @throws BusinessValidationException
     */
    public int isValidRequest(ServiceRequestBase request) throws BusinessValidationException;

}
