package com.dradavan.aceoffix;

/**
 * How the client control opens a document; written by name. The prefix names the file type it
 * fits: doc (Word), xls (Excel), ppt (PowerPoint), vsd (Visio), mpp (Project).
 */
public enum OpenModeType
{
	docNormalEdit,
	docReadOnly,
	docAdmin,
	docSubmitForm,
	docRevisionOnly,
	docCommentOnly,
	xlsNormalEdit,
	xlsReadOnly,
	xlsSubmitForm,
	pptNormalEdit,
	pptReadOnly,
	vsdNormalEdit,
	mppNormalEdit
}
