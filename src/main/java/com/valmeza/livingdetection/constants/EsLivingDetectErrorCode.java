/*
 * Result codes that the script-facing module reports, by enum name, in the code field of its JSON
 * results.
 */
package com.valmeza.livingdetection.constants;

public enum EsLivingDetectErrorCode {
    ELD_SUCCESS,
    ELD_FAILED,
    ELD_EXCEPTION,
    ELD_TIMEOUT,
    ELD_PERMISSION,
    ELD_CANCEL,
    ELD_PARAME_ERROR,
    ELD_EXIT
}
