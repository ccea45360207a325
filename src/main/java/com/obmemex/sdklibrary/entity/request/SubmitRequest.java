package com.obmemex.sdklibrary.entity.request;

import com.obmemex.sdklibrary.entity.role.SubmitRoleData;

/**
 * Role log sent to the role data endpoint: the role's fields as the game reports them.
 */
public class SubmitRequest extends SubmitRoleData {
}
