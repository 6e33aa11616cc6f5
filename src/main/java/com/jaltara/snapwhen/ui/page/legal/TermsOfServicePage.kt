/*
 * Renders a static terms-of-service page by laying out a private list of ten title and content
 * sections, in order, inside a shared legal-page scaffold. Each section shows its title through
 * LegalSectionTitle, then an indented body paragraph, with a divider between neighbouring
 * sections. The list is built once when the file loads and is only read, so the composable keeps
 * no state of its own.
 */
package com.jaltara.snapwhen.ui.page.legal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/**
 * List order is display order, and each entry pairs one heading with one paragraph of body text.
 * Adding or removing entries needs no other change, because the divider check below reads the list
 * size.
 */
private val TERMS_SECTIONS = listOf(
    TermsSection("总则", "欢迎使用 SnapWhen。本协议是您与 SnapWhen 之间关于使用 SnapWhen 各项服务的法律协议。您在使用 SnapWhen 提供的各项服务之前，应当仔细阅读本协议。如您不同意本协议的任何条款，请勿注册或使用 SnapWhen 的服务。您一旦注册、登录、使用或以任何方式访问 SnapWhen 的服务，即视为您已阅读并自愿接受本协议全部条款的约束。本协议自您注册成功之日起生效。"),
    TermsSection("账号注册", "您在注册 SnapWhen 账号时，应当提供真实、准确、完整的个人资料，并在资料发生变更时及时更新，以确保资料的时效性与真实性。您应妥善保管账号及密码信息，因您个人原因导致账号泄露而引发的任何损失，SnapWhen 不承担任何责任。您须年满 16 周岁方可注册和使用 SnapWhen 服务。若您不具备完全民事行为能力，请在法定监护人的陪同下阅读本协议并取得监护人同意后方可使用。每位用户仅可注册一个账号，禁止通过任何方式获取多个账号。"),
    TermsSection("用户行为规范", "您在使用 SnapWhen 服务过程中，必须遵守中华人民共和国相关法律法规及本协议约定。您不得利用 SnapWhen 服务制作、复制、发布、传播含有下列内容的信息：违反宪法确定的基本原则的；危害国家统一、主权和领土完整的；泄露国家秘密、危害国家安全或者损害国家荣誉和利益的；煽动民族仇恨、民族歧视，破坏民族团结的；侮辱或者诽谤他人，侵害他人合法权益的；含有虚假、有害、胁迫、侵害他人隐私、骚扰、侵害、中伤、粗俗、猥亵或其它道德上令人反感的内容。您不得利用 SnapWhen 提供的天气数据、日落预测数据从事任何商业转售或未经授权的再分发行为。您应尊重其他用户的合法权益，不得干扰或破坏 SnapWhen 服务的正常运行。"),
    TermsSection("服务内容", "SnapWhen 致力于为摄影爱好者提供专业的拍摄规划辅助服务，主要服务内容包括但不限于：黄金时段精准提醒，根据您所在位置实时计算日出日落时间及黄金摄影时段；天气条件分析，综合云量、能见度、空气质量等气象数据，评估当日日落拍摄条件；拍摄地点推荐，基于地理位置和拍摄条件为您推荐最佳日落观测与拍摄点位；摄影课堂与 AI 助手，提供拍摄知识科普与使用指引。SnapWhen 提供的服务内容将根据实际情况不断丰富和优化。SnapWhen 保留在任何时候修改、暂停或终止部分或全部服务的权利，且无需对您或任何第三方承担责任。因设备故障、系统维护、网络中断等原因导致的服务中断或延迟，SnapWhen 不承担任何责任。"),
    TermsSection("知识产权", "您在 SnapWhen 平台上上传、发布的内容（包括但不限于摄影作品、评论、攻略等），其知识产权归您或原权利人所有。您通过 SnapWhen 上传或发布内容，即授予 SnapWhen 一项非独占的、免费的、全球范围内的许可，允许 SnapWhen 在推广和服务运营相关的范围内使用您的内容。SnapWhen 平台的所有内容，包括但不限于软件、界面设计、图标、商标、文案、数据、算法及技术方案，其知识产权均归 SnapWhen 或其权利人所有。未经 SnapWhen 事先书面许可，您不得以任何形式复制、修改、传播、出售或以其他方式使用上述内容。为提供照片评分、内容合规审核与拍摄建议，您上传的图片可能经 AI 模型（含第三方视觉模型）进行分析，并可能用于改进我们的算法与服务。"),
    TermsSection("内容审核与违规处理", "为维护平台内容安全与社区秩序，我们建立了内容审核与用户举报机制。对您上传、发布的内容，我们可能进行机器审核与人工审核，并依法配合用户举报（如机位举报）进行核查。对违法违规或侵权内容，我们将视情节采取过滤、下架、警告、限制功能、禁言、冻结或封禁账号等处置措施，并留存相关记录。多次违规或情节严重的，我们将降低您的举报信用分并限制部分功能，必要时依法向有关主管部门报告。您对处置结果有异议的，可通过工单提交申诉，我们将在 3 个工作日内完成复核。"),
    TermsSection("隐私保护", "SnapWhen 高度重视用户隐私保护。关于我们如何收集、使用、存储和保护您的个人信息，请详细阅读《隐私政策》。在使用 SnapWhen 服务的过程中，我们可能收集您的设备信息、地理位置、使用习惯等数据，以提供更精准的拍摄规划服务。我们将严格按照法律法规要求及《隐私政策》的约定处理您的个人信息，采取合理的安全措施保护您的数据安全。"),
    TermsSection("免责声明", "SnapWhen 提供的天气数据、日落时间预测、拍摄条件评估等信息仅供参考，不构成任何专业气象建议或拍摄承诺。气象数据来源于第三方数据服务商，可能存在偏差或延迟，SnapWhen 对数据的准确性和时效性不作任何保证。因天气突变、自然灾害、交通状况等不可控因素导致的拍摄计划失败或拍摄效果不佳，SnapWhen 不承担任何责任。SnapWhen 不对因使用本服务而导致的任何直接、间接、附带、特殊或后果性损害承担责任。摄影成果受多种因素影响，包括但不限于摄影技术、设备条件、环境光线等，SnapWhen 不对最终拍摄效果做出任何保证。"),
    TermsSection("协议变更", "SnapWhen 有权根据法律法规变化、业务发展需要等原因，对本协议条款进行修改或补充。修改后的协议将通过 SnapWhen 应用内通知、弹窗提示或官方网站公告等方式向您告知。协议变更后，如您继续使用 SnapWhen 的服务，即视为您已充分阅读、理解并同意接受修改后的协议全部条款。如您不同意变更后的协议内容，您有权停止使用 SnapWhen 的服务并注销您的账号。我们建议您定期查阅本协议，以便及时了解最新的服务条款。"),
    TermsSection("联系方式", "如您对本协议有任何疑问、建议或投诉，请通过以下方式与我们联系：客服邮箱：contact@mail.example。我们将在收到您的来信后尽快予以回复。感谢您选择 SnapWhen，祝您每一次日落拍摄都能留下美好回忆。")
)

@Composable
fun TermsOfServicePage() {
    // Reading the theme colours once here means the body text and the divider draw from the same
    // palette.
    val colors = AppTheme.colors
    // The string is passed as the page title, and the Column below becomes the scaffold's content.
    LegalPageScaffold("用户协议") {
        // Top padding separates the first section from whatever the scaffold draws above it. The
        // larger bottom padding leaves space after the last section, which has no divider.
        Column(modifier = Modifier.fillMaxWidth().padding(top = AppDimensions.spacingLg, bottom = AppDimensions.spacing2xl), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // forEachIndexed supplies the index that the divider check needs to recognise the last
            // section.
            TERMS_SECTIONS.forEachIndexed { index, section ->
                LegalSectionTitle(section.title)
                // Start padding is spacingMd plus 3dp, so body text sits indented from the column
                // edge. A fixed 22sp line height keeps the long paragraphs evenly spaced.
                Text(section.content, modifier = Modifier.padding(start = AppDimensions.spacingMd + 3.dp, top = AppDimensions.spacingSm, bottom = AppDimensions.spacingLg), color = colors.textSecondary, fontSize = AppDimensions.fontBase, lineHeight = 22.sp)
                // Dividers go only between sections: with ten entries, indices 0 to 8 get one and
                // index 9 does not, giving nine dividers. An empty list draws nothing.
                if (index < TERMS_SECTIONS.size - 1) { HorizontalDivider(modifier = Modifier.padding(bottom = AppDimensions.spacingLg), thickness = 1.dp, color = colors.divider) }
            }
        }
    }
}
