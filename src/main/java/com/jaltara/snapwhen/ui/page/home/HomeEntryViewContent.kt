/*
 * Captures the whole list of 24 arguments for homeEntryView and forwards them, together with the
 * Composer and int it is given, when invoked. The values are set once in the constructor and never
 * reassigned, so repeated invocations always pass the same inputs.
 */
package com.jaltara.snapwhen.ui.page.home

import androidx.compose.runtime.Composer
import com.jaltara.snapwhen.data.model.PredictionRecord
import java.util.Date

/**
 * The seven Function0 fields and the single Date-taking Function1 are passed along uncalled, so
 * homeEntryView alone decides whether and when each one runs.
 */
public class HomeEntryViewContent(
  private val title: String,
  private val selectedModel: Date?,
  private val expand: Boolean,
  private val parent: List<Date>,
  private val rule: PredictionRecord,
  private val isPredicting: String,
  private val showTemplateDialog: String,
  private val templateName: String,
  private val templateNameError: Boolean,
  private val templateExpired: String,
  private val textColor: String,
  private val decorations: Double,
  private val entryLoadingVmUi: Double,
  private val entryLoadingDecorCardContent: Function1<Date, Unit>,
  private val entryIdleVmUi: Function0<Unit>,
  private val isEntryInFlight: Function0<Unit>,
  private val hasEntryError: Function0<Unit>,
  private val computeDiff: Function0<Unit>,
  private val entryChange: Function0<Unit>,
  private val anchorMode: Function0<Unit>,
  private val canEntryStream: Function0<Unit>,
  private val count: Int,
  private val `$dirty`: Int,
  private val `$dirty1`: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * `$dirty` and `$dirty1` come last among the stored values, right before p1 and p2. Each field
   * fills its homeEntryView parameter by position and declared type, not by name.
   */
  public override fun invoke(p1: Composer, p2: Int): Unit = homeEntryView(this.title,
      this.selectedModel, this.expand, this.parent, this.rule, this.isPredicting,
      this.showTemplateDialog, this.templateName, this.templateNameError, this.templateExpired,
      this.textColor, this.decorations, this.entryLoadingVmUi, this.entryLoadingDecorCardContent,
      this.entryIdleVmUi, this.isEntryInFlight, this.hasEntryError, this.computeDiff,
      this.entryChange, this.anchorMode, this.canEntryStream, this.count, this.`$dirty`,
      this.`$dirty1`, p1, p2)
}
