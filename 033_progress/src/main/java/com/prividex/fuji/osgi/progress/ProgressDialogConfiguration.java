/*
 * Defines the metatype description of the progress service's configuration, whose id equals the
 * configurationPid that service reads. Its single boolean attribute, auto-display, defaults to
 * true. The name and description strings are translation keys sharing one prefix, each annotated
 * with its default text.
 */
package com.prividex.fuji.osgi.progress;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(
	    id = "com.prividex.fuji.osgi.progress.ProgressDialogConfiguration",
	    name=ProgressDialogConfiguration.PROGRESS_DIALOG_KEY,
	    description="grouping.general")
public @interface ProgressDialogConfiguration {

	static final String BASENAME = "progressdialogconfiguration.";
	
	@TranslationKey(value = "Progress dialog")
	static final String PROGRESS_DIALOG_KEY = BASENAME + "porgressdialog";


	@TranslationKey(value = "Auto display dialog")
	static final String AUTODISPLAY_KEY = BASENAME + "autodisplay";
	@AttributeDefinition(
			name = AUTODISPLAY_KEY, 
			description = AUTODISPLAY_HINT_KEY, 
			type = AttributeType.BOOLEAN) 
	boolean autoDisplayProgressDialog() default true;

    
	@TranslationKey(value = "Sets if the progress dialog is showing up each time a new task is started")
	static final String AUTODISPLAY_HINT_KEY = BASENAME + "audodisplayhint";

}
