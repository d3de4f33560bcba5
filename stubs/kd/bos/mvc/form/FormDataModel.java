// Stand-in for the host platform's data model of a shown form.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
