package request;

/**
 * Params element of ApiRequest; the request's values travel through addParam.
 */
public class RequestParam {
}
