/*
 * Builds and shows confirmation dialogs before task runs of each kind: import, export, migration
 * in either direction, data compare, reschema, IntelliShell script and data masking. Each confirm
 * method maps the mode to a mode-specific dialog string, builds a title with buildConfirmPrompt
 * and a body with buildRunSummary, and returns the answer from MessageBoxes.showConfirm. Data
 * masking instead takes its body and image kind from MaskingRunSummary and asks through a
 * checked-options box. Only JOB_EXECUTION and JOB_SCHEDULING are handled; any other mode throws
 * IllegalStateException before a dialog opens.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import app.task.MaskingRunSummary;
import app.utils.DateFormatter;
import app.utils.gui.dialogs.MessageBoxes;

public class ConfirmDialogs {

	/**
	 * Not instantiable, because every member is static.
	 */
	private ConfirmDialogs() {

	}
	
	/**
	 * Title text. For example, "Export" in JOB_SCHEDULING mode gives "Confirm scheduling of
	 * Export", and in any other mode it gives "Confirm Export".
	 */
	private static String buildConfirmPrompt(String entity, ConfirmationType mode) {
		var result = new StringBuilder();
		
		result.append("Confirm ");
		
		if (mode == ConfirmationType.JOB_SCHEDULING) {
			result.append("scheduling of ");
		}
		
		result.append(entity);
		
		return result.toString();
	}
	
	/**
	 * Body text. For example, 3 export units in JOB_SCHEDULING mode give "In total, " plus
	 * DateFormatter.pluralize(3, "export unit") plus " will be run when this task is executed.",
	 * then the question. In execution mode the clause about the task is left out.
	 */
	private static String buildRunSummary(String entityName, int entityCount, ConfirmationType mode) {
		var result = new StringBuilder();
		
		result.append("In total, ").append(DateFormatter.pluralize(entityCount, entityName)).append(" will be run");
		if (mode == ConfirmationType.JOB_SCHEDULING) {
			result.append(" when this task is executed");
		}
		// Two line separators leave one blank line between the count sentence and the question.
		result.append(".").append(Strings.repeat(System.lineSeparator(), 2));
		result.append("Would you like to continue?");
		
		return result.toString();
	}
	
	public static boolean confirmExport(Shell parent, int jobs, ConfirmationType mode) {
		
		
		// The default branch handles any mode other than the two listed, so a new ConfirmationType
		// value fails here until it gets its own dialog string.
		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "export_job_execution";
			case JOB_SCHEDULING -> "export_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Export", mode),
				buildRunSummary("export unit", jobs, mode), 
				dialogType
				);
	}

	public static boolean confirmIntelliShellScript(Shell parent, int scripts, ConfirmationType mode) {
		
		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "intelliShell_script_job_execution";
			case JOB_SCHEDULING -> "intelliShell_script_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("IntelliShell Script", mode),
				buildRunSummary("intelliShell script unit", scripts, mode), 
				dialogType
				);
	}
	
	public static boolean confirmMigrationTo(Shell parent, int jobs, ConfirmationType mode) {

		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "migration_to_sql_job_execution";
			case JOB_SCHEDULING -> "migration_to_sql_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		// The count is worded in export units here, while confirmMigrationFrom uses import units;
		// both titles read "Migration".
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Migration", mode),
				buildRunSummary("export unit", jobs, mode), 
				dialogType
				);
	}

	public static boolean confirmMigrationFrom(Shell parent, int jobs, ConfirmationType mode) {
	
		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "migration_from_sql_job_execution";
			case JOB_SCHEDULING -> "migration_from_sql_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Migration", mode),
				buildRunSummary("import unit", jobs, mode), 
				dialogType
				);
	}
	
	public static boolean confirmImport(Shell parent, int jobs, ConfirmationType mode) {
		
		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "import_job_execution";
			case JOB_SCHEDULING -> "import_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Import", mode),
				buildRunSummary("import unit", jobs, mode), 
				dialogType
				);
	}
	
	public static boolean confirmDataCompare(Shell parent, int jobs, ConfirmationType mode) {

		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "dcs_job_execution";
			case JOB_SCHEDULING -> "dcs_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Data Compare & Sync", mode),
				buildRunSummary("comparison", jobs, mode), 
				dialogType
				);

	}
	

	public static boolean confirmReschema(Shell parent, int jobs, ConfirmationType mode) {
		
		var dialogType = switch (mode) {
			case JOB_EXECUTION -> "reschema_job_execution";
			case JOB_SCHEDULING -> "reschema_job_scheduling";
			default -> throw new IllegalStateException("Invalid task confirmation dialog type");
		};
		
		return MessageBoxes.showConfirm(
				parent, 
				buildConfirmPrompt("Reschema", mode),
				buildRunSummary("reschema unit", jobs, mode), 
				dialogType
				);
	}

	public static boolean confirmDataMasking(Shell parent, List tasks, ConfirmationType type) {
		// The summary pair carries the message text first and the MessageDialog kind second; the
		// casts depend on that order.
		Pair runSummary = MaskingRunSummary.summarizeRuns(tasks, type == ConfirmationType.JOB_SCHEDULING);
		var message = (String) runSummary.getFirst();
		var imageType = ((Integer) runSummary.getSecond()).intValue();

		// Same mode-specific string that the other confirm methods pass to showConfirm, chosen the
		// same way.
		String checkboxLabel;
		
		switch (type) {
		case JOB_EXECUTION:  
			checkboxLabel = "dm_job_execution";
			break;
		case JOB_SCHEDULING:
			checkboxLabel = "dm_job_scheduling";
			break;
		default: throw new IllegalStateException("Invalid task confirmation dialog type");
		}

		// The buttons are OK then Cancel. The dialog counts as confirmed only when
		// showCheckedOptions returns 0, the index of OK in that array.
		return MessageBoxes.showCheckedOptions(
				parent, 
				buildConfirmPrompt("Data Masking", type), 
				message,
				imageType,
				checkboxLabel,
				new String[] {IDialogConstants.OK_LABEL, "Cancel"}, 
				0,
				1
				) == 0;
	}

}
