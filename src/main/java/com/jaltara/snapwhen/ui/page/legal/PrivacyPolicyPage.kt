/*
 * Renders a privacy policy screen whose whole text is fixed in this file, with no state, input or
 * network use. A top-level list holds the policy as sections, and each section has a title plus
 * paragraphs made of an optional lead label and a body. PrivacyPolicyPage lays the screen out
 * inside LegalPageScaffold from top to bottom: a row with the two dates, an intro paragraph, one
 * rounded card per section, and a footer note. Drawing of titles, paragraphs, the dates row and
 * the footer is handed to the Legal* composables, so this file decides only content, order and
 * card spacing. Changing what users read means editing the constants here.
 */
package com.jaltara.snapwhen.ui.page.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltara.snapwhen.ui.theme.AppDimensions
import com.jaltara.snapwhen.ui.theme.AppTheme

/** 生效日期 */
private const val PRIVACY_EFFECTIVE_DATE = "2026年7月1日"
/**
 * Last-updated date, passed with the effective date to LegalMetaRow. The two dates are separate
 * constants, so an edit to the text needs this one changed by hand.
 */
private const val PRIVACY_UPDATED_DATE = "2026年10月20日"

/**
 * Built once when the file is first used, as a private top-level value, so recompositions reuse
 * the same objects and do not rebuild the text. List order is the on-screen order. Titles carry
 * their numbering inside the strings, so inserting, removing or moving a section means renumbering
 * the later titles by hand. Paragraphs with lead = null act as introductions or closing remarks
 * with no label. Bodies given together with a lead begin with a full-width colon rather than the
 * lead ending with one, and a new labelled paragraph should follow the same pattern so it matches
 * the others. Long bodies are split with + only to keep lines short, and the pieces form one
 * string.
 */
private val PRIVACY_SECTIONS = listOf(
    LegalSection(
        title = "一、信息收集",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "为了向您提供日落摄影规划及相关服务，我们会收集以下类型的信息："
            ),
            LegalParagraph("账户信息", "：手机号码、昵称、电子邮箱地址（选填）、登录密码" +
                    "（仅保存不可逆加密结果）。这些信息用于创建和管理您的 SnapWhen 账户。"),
            LegalParagraph("设备信息", "：设备型号、操作系统版本、屏幕分辨率、应用版本号。" +
                    "这些信息有助于我们优化不同设备上的显示效果，并在您反馈问题时定位故障。"),
            LegalParagraph("设备标识符（OAID）", "：在您注册账户时，我们会依据移动安全联盟（MSA）" +
                    "规范获取设备的开放匿名设备标识符（OAID），经 SHA-256 不可逆哈希处理后" +
                    "作为设备指纹，仅用于注册安全校验，保障每位用户的公平使用权益，防止" +
                    "同一设备批量注册占用服务资源。该标识符不与您的个人身份信息直接关联，" +
                    "且仅在注册环节使用，不用于广告投放，也不用于跨应用追踪；若您的设备" +
                    "不支持或您拒绝提供，注册流程不受影响。"),
            LegalParagraph("请求签名标识", "：App 首次启动时会在本机生成一个随机 UUID（X-Device-Id），" +
                    "用于接口签名防篡改与登录设备绑定。我们不读取 IMEI、MAC 地址或 Android ID 等硬件标识。"),
            LegalParagraph(
                "位置数据", "：经纬度坐标（GCJ-02）。位置数据用于日落时间计算、黄金时刻预测以及周边摄影机位推荐等核心功能。" +
                        "您可以在系统设置中关闭位置权限，但部分功能可能受限。"
            ),
            LegalParagraph(
                "使用数据", "：功能使用频率、页面访问记录、操作行为数据。我们通过这些数据来分析产品使用趋势，" +
                        "持续改进服务体验。"
            ),
            LegalParagraph(
                "天气数据查询记录", "：您发起的天气查询请求（如查询某个地点的云量、能见度等信息）" +
                        "，用于为您提供精准的日落摄影天气预报。"
            ),
            LegalParagraph(
                "图片/相册信息", "：在您设置头像、提交反馈建议、发布摄影机位或作品、提交举报或申诉、" +
                        "上传实拍照片时，我们会读取您主动选择的图片，并上传至腾讯云对象存储（COS）用于实现对应功能。"
            ),
            LegalParagraph(
                "照片 EXIF 元数据", "：您上传的实拍照片会保留完整 EXIF 信息（可能包含拍摄时的 GPS 坐标、" +
                        "拍摄时间、设备型号等），用于实拍校验、拍摄条件对比与日落预测算法优化。" +
                        "如您不希望包含位置信息，可在上传前去除照片 EXIF。"
            )
        )
    ),
    LegalSection(
        title = "二、信息使用",
        paragraphs = listOf(
            LegalParagraph(lead = null, body = "我们收集的个人信息将用于以下目的："),
            LegalParagraph("提供核心服务", "：包括日落/日出时间预测、黄金时刻计算、摄影机位推荐、天气状况查询等摄影规划服务。"),
            LegalParagraph("服务改进", "：我们持续改进预测与推荐服务的准确性，以提供更好的使用体验。"),
            LegalParagraph("通知推送", "：根据您订阅的通知偏好，向您发送黄金时刻提醒、特殊天象通知以及产品更新消息。"),
            LegalParagraph("安全保护", "：用于身份验证、风险评估、防止欺诈行为以及保障账户和数据安全。"),
            LegalParagraph("客服支持", "：当您联系我们寻求帮助时，您的账户信息有助于我们快速定位问题并提供有效解决方案。")
        )
    ),
    LegalSection(
        title = "三、信息存储与保护",
        paragraphs = listOf(
            LegalParagraph("加密传输", "：所有数据传输均采用 HTTPS（TLS）加密协议，并对关键接口附加请求签名，确保数据在网络传输过程中的安全性与完整性。"),
            LegalParagraph("安全存储", "：您的个人信息存储在经过安全认证的服务器上，采用行业标准的加密技术（AES-256-GCM）" +
                    "对敏感数据进行加密存储，并实施严格的访问权限控制与操作审计。"),
            LegalParagraph(
                "数据保留", "：在您使用 SnapWhen 服务期间，我们会保留您的个人信息以维持服务的正常运行。" +
                        "当您注销账户后，我们将在 30 个工作日内删除或匿名化处理您的全部个人数据，" +
                        "法律法规另有要求的除外。"
            ),
            LegalParagraph("安全措施", "：我们定期进行安全审计和漏洞扫描，建立完善的数据安全管理体系，" +
                    "并要求所有处理个人数据的员工签署保密协议。"),
            LegalParagraph("注销删除", "：您可以通过“设置 - 账户 - 注销账号”发起账户注销。注销完成后，" +
                    "我们将停止为您提供服务，并按照上述保留期限删除您的个人信息。"),
            LegalParagraph("登录凭证与访问信息", "：为保障账号安全，我们采用访问令牌（AccessToken）+ " +
                    "刷新令牌（RefreshToken）机制维持登录状态，并以加密方式记录您的登录 IP 地址用于异常登录检测与安全防护，相关记录按最小必要原则留存。")
        )
    ),
    LegalSection(
        title = "四、信息共享",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "我们承诺绝不出售您的个人数据。在以下情形下，我们可能会与第三方共享必要的个人信息："
            ),
            LegalParagraph("天气数据提供商", "：为了向您提供精准的天气信息，我们需要将您的位置数据发送给合作的天气数据服务提供商" +
                    "（如查询当地天气时），仅限于获取该位置的气象数据。"),
            LegalParagraph("位置服务（高德地图）", "：地图展示与地点搜索功能由高德地图提供。我们仅传递" +
                    "必要的位置查询参数（如经纬度、关键词），不会共享您的账户身份信息。"),
            LegalParagraph("腾讯云对象存储（COS）", "：您上传的头像、反馈截图、机位/作品照片、举报与申诉证据等图片文件，" +
                    "存储于腾讯云对象存储（COS）服务，由腾讯云作为数据处理受托方按协议提供存储服务。"),
            LegalParagraph("AI 服务（火山引擎 / DeepSeek）", "：为提供照片评分、内容合规审核与拍摄建议，" +
                    "我们会将您上传的照片送交火山引擎方舟（Doubao 视觉模型）进行分析，并将部分文本交由 " +
                    "DeepSeek 大模型处理；您提交的反馈与实拍校验数据可能用于改进我们的算法模型。"),
            LegalParagraph(
                "法律要求", "：在法律法规要求、政府机关依法要求、或为保护我们及他人的合法权益所必需的情况下，" +
                        "我们可能会披露您的个人信息。"
            ),
            LegalParagraph(
                lead = null,
                body = "我们与所有第三方合作伙伴签订严格的数据保护协议，确保其按照我们的要求和相关法律法规妥善处理您的个人信息。"
            )
        )
    ),
    LegalSection(
        title = "五、用户权利",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "根据相关法律法规，您享有以下个人信息权利："
            ),
            LegalParagraph("查阅权", "：您有权在“我的 - 个人资料”查看我们持有的您的账户信息，并通过各功能页面查看您的预测记录、照片与归档内容。"),
            LegalParagraph("更正权", "：当您发现您的个人信息有误时，您可以通过应用内的个人资料编辑功能或联系客服进行更正。"),
            LegalParagraph("删除权", "：在法律法规允许的范围内，您可以请求删除您的个人信息。对于注销账户的场景，我们将删除全部个人数据。"),
            LegalParagraph("撤回同意", "：如果您之前授权了某些个人信息的使用（如位置权限、通知权限），您可以通过系统设置随时撤回该授权。撤回授权不影响之前基于授权已进行的处理。"),
            LegalParagraph("账户注销", "：您有权随时注销您的 SnapWhen 账户。注销后，我们将在规定期限内处理您的数据删除请求。"),
            LegalParagraph(
                lead = null,
                body = "如需行使上述权利，您可以通过应用内“我的 - 设置”页面或发送邮件至 privacy@snapwhen.example 与我们联系。"
            )
        )
    ),
    LegalSection(
        title = "六、位置服务说明",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "SnapWhen 的核心功能依赖位置服务，我们在此详细说明位置数据的收集和使用方式："
            ),
            LegalParagraph("日落时刻计算", "：基于您的地理位置（经纬度），精确计算当天的日出日落时间、黄金时刻和蓝色时刻的时间窗口，这是摄影规划的核心依据。"),
            LegalParagraph("周边摄影机位推荐", "：利用您的位置信息，搜索并推荐您周边适合拍摄的风景机位，包括热门观景点和摄影师分享的拍摄点。"),
            LegalParagraph("天气查询", "：结合您的位置获取当地实时和预报天气信息，包括云量、能见度、空气质量指数等摄影关键气象指标。"),
            LegalParagraph("位置权限管理", "：您可以在设备系统设置中随时开启或关闭位置权限。关闭位置权限后，部分功能将受到影响，" +
                    "包括无法自动获取当前位置的日落时间、无法使用“附近机位”推荐功能、无法获取基于位置的精准天气预报、部分提醒功能将降级为城市级别。"),
            LegalParagraph(
                lead = null,
                body = "位置数据仅在您主动使用相关功能时获取，我们不会在后台持续定位。" +
                        "安卓 12 及以上版本中，您可以选择仅授予“大致位置”，此时预测精度会相应下降。"
            )
        )
    ),
    LegalSection(
        title = "七、本地存储与技术",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "为保障 SnapWhen 的正常运行，我们会在您的设备上使用以下本地存储与技术手段："
            ),
            LegalParagraph("登录凭证", "：访问令牌与刷新令牌保存在应用私有目录（其他应用无法读取），" +
                    "用于维持登录状态；退出登录或注销账户时会被清除。"),
            LegalParagraph("偏好设置", "：通过系统提供的 DataStore 存储您的应用内偏好" +
                    "（如深色模式、通知开关、默认导航应用、常用地点、AI 助手最近一次会话），以便下次使用时自动恢复。"),
            LegalParagraph("图片缓存", "：为减少流量消耗与加载等待，我们会缓存您浏览过的图片。" +
                    "您可以在“设置 - 清除缓存”中随时清理。"),
            LegalParagraph("不使用 Cookie 与广告标识", "：安卓客户端不使用 Cookie，不接入广告 SDK，不进行跨应用追踪；" +
                    "本地存储内容仅用于实现上述功能，不会上传至除本政策列明之外的第三方。"),
            LegalParagraph("管理本地数据", "：您可以通过“设置 - 清除缓存”清理缓存文件，或在系统设置中" +
                    "清除应用数据（将同时退出登录）。")
        )
    ),
    LegalSection(
        title = "八、未成年人保护",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "我们高度重视未成年人的个人信息保护："
            ),
            LegalParagraph("年龄限制", "：SnapWhen 的目标用户群体为 16 周岁以上的摄影爱好者。如果您未满 16 周岁，请在监护人的陪同下阅读本隐私政策，并在取得监护人同意后方可使用我们的服务。"),
            LegalParagraph("监护人同意", "：不满 16 周岁的未成年人使用 SnapWhen 服务，必须事先获得其监护人的明示同意。监护人可以通过 privacy@snapwhen.example 联系我们，了解、查阅、更正或删除未成年人的个人信息。"),
            LegalParagraph("禁止收集", "：我们不会故意收集 16 周岁以下儿童的个人信息。如果我们发现无意中收集了未成年人的个人信息且未获得监护人同意，将及时删除相关数据。"),
            LegalParagraph(
                lead = null,
                body = "如果我们发现在未事先获得可证实的监护人同意的情况下收集了未成年人的个人信息，将尽快删除相关数据。"
            )
        )
    ),
    LegalSection(
        title = "九、隐私政策更新",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "我们可能会不时更新本隐私政策。更新后的政策将在以下方式通知您："
            ),
            LegalParagraph("应用内通知", "：当隐私政策发生重大变更时，我们将在应用内以弹窗或横幅的方式向您发出通知，要求您重新阅读并确认。"),
            LegalParagraph("版本记录", "：每次更新我们都会更新隐私政策的版本号和生效日期，并在页面顶部标注，方便您了解最新变更。"),
            LegalParagraph("持续使用", "：对于非重大变更，更新后的隐私政策将在应用内公布，您继续使用 SnapWhen 服务即视为同意受更新后的政策约束。"),
            LegalParagraph(
                lead = null,
                body = "建议您定期查阅本隐私政策，以了解我们如何保护您的个人信息。"
            )
        )
    ),
    LegalSection(
        title = "十、权限调用说明（Android）",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "为保障 SnapWhen 核心功能的正常运行，我们会在您使用相关功能时申请以下系统权限。所有权限均为可选授权，您可在系统设置中随时撤回，撤回后对应功能将受限或不可用，但不影响其他功能的正常使用。"
            ),
            LegalParagraph("ACCESS_COARSE_LOCATION（大致位置）", "：基于基站/Wi-Fi 获取大致地理位置，支撑日落时间计算、黄金时刻预测、周边机位推荐等功能。授权方式：首次使用定位功能时弹窗请求。"),
            LegalParagraph("ACCESS_FINE_LOCATION（精确位置）", "：获取精确 GPS 坐标，支撑精准日落预测、基于位置的天气查询、机位距离计算等功能。安卓 12 及以上版本您可选择只授予大致位置，此时相关精度会下降。"),
            LegalParagraph("POST_NOTIFICATIONS（通知）", "：安卓 13 及以上版本用于向您发送黄金时刻提醒与系统消息；拒绝授权后应用内功能不受影响，仅收不到系统通知。"),
            LegalParagraph("相册读取", "：选择头像、反馈截图、机位照片、举报/申诉证据时调用系统照片选择器（Photo Picker）。该方式无需存储权限；仅在安卓 12L 及以下机型回退到系统相册时申请 READ_EXTERNAL_STORAGE，安卓 13 及以上回退时申请 READ_MEDIA_IMAGES。"),
            LegalParagraph("相册写入", "：保存分享图或原图到相册时使用。安卓 10 及以上通过 MediaStore 写入，无需权限；安卓 8/9 需申请 WRITE_EXTERNAL_STORAGE。"),
            LegalParagraph("SCHEDULE_EXACT_ALARM（精确闹钟）", "：用于在黄金时刻准点提醒。安卓 12 及以上您可在系统设置中关闭该权限，关闭后提醒将降级为非精确时间，可能延迟数分钟。"),
            LegalParagraph("RECEIVE_BOOT_COMPLETED（开机启动广播）", "：用于在设备重启后重建已设置的金时刻提醒，不收集额外个人信息。"),
            LegalParagraph("REQUEST_INSTALL_PACKAGES（安装应用）", "：仅用于应用内更新时安装从官网下载的新版本 APK。若不使用该功能，应用不会触发安装请求。"),
            LegalParagraph("INTERNET / ACCESS_NETWORK_STATE / ACCESS_WIFI_STATE", "：用于访问网络获取预测数据、AI 建议、课程内容，并判断网络可用性；Wi-Fi 状态同时用于高德地图的定位辅助。以上权限由系统自动授予，无需您手动确认。"),
            LegalParagraph("权限使用原则", "：我们严格遵循“最小必要”原则，仅在实现功能所必需时申请权限，不会强制索要与服务无关的权限，不会在后台持续调用敏感权限（位置后台持续追踪需您额外主动开启）。"),
            LegalParagraph("第三方 SDK 说明", "：地图与地点展示使用高德地图 SDK（com.amap.api:3dmap），仅在本应用内渲染地图与标记，不做广告投放；注册风控使用移动安全联盟（MSA）OAID SDK，仅读取匿名设备标识并在本机完成哈希，不进行广告投放或行为追踪；图片存储使用腾讯云对象存储（COS）SDK；图片加载使用 Coil（仅发起 HTTPS 请求，不采集设备信息）；照片分析与拍摄建议调用火山引擎、DeepSeek 等 AI 服务（由我们的服务端转发，密钥不下发到客户端）。上述第三方均不共享您的账户身份信息，且均按本政策与我们的数据保护协议处理数据。")
        )
    ),
    LegalSection(
        title = "十一、联系我们",
        paragraphs = listOf(
            LegalParagraph(
                lead = null,
                body = "如果您对本隐私政策有任何疑问、意见或建议，或需要行使您的个人信息权利，请通过以下方式联系我们："
            ),
            LegalParagraph("隐私专用邮箱", "：privacy@snapwhen.example"),
            LegalParagraph("工作日响应时间", "：48小时内"),
            LegalParagraph(
                lead = null,
                body = "我们将在收到您的问题后尽快回复，最迟不超过 15 个工作日。感谢您对 SnapWhen 的信任与支持。"
            )
        )
    )
)

/**
 * Screen entry point with no parameters. Everything it shows comes from the constants above and
 * the theme, so two calls always render the same text.
 */
@Composable
fun PrivacyPolicyPage() {
    // Theme colors are read once per composition and used for both the intro text color and each
    // card's background, so a theme change reaches every card together.
    val colors = AppTheme.colors

    // The children of this lambda appear in the order they are written: dates, intro, section
    // cards, footer. Any scrolling or outer padding is up to LegalPageScaffold, not this function.
    LegalPageScaffold(title = "隐私政策") {
        // Both dates come from the file constants, so the dates row is the same for every user.
        LegalMetaRow(effective = PRIVACY_EFFECTIVE_DATE, updated = PRIVACY_UPDATED_DATE)

        // 开篇
        Text(
            text = "欢迎使用 SnapWhen（以下简称“我们”）。我们深知个人隐私信息的重要性，" +
                    "并将按照法律法规要求，采取相应安全保护措施来保护您的个人信息。" +
                    "请您在使用我们的产品和服务前，仔细阅读并理解本隐私政策。",
            fontSize = AppDimensions.fontBase,
            color = colors.textSecondary,
            lineHeight = 22.sp,
            modifier = Modifier.padding(bottom = AppDimensions.spacingLg)
        )

        // Each section becomes one card, and the modifier order sets where spacing falls. The
        // bottom padding comes before background, so the spacingLg gap sits outside the painted
        // rounded rectangle and shows as space between cards rather than card color. The
        // cardPadding after background insets the content inside the card. Swapping the two
        // padding calls would paint the gap and remove the inner margin. Because every card,
        // including the last, gets the bottom gap, the footer note starts spacingLg below the
        // final card.
        PRIVACY_SECTIONS.forEach { section ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppDimensions.spacingLg)
                    .background(colors.card, RoundedCornerShape(AppDimensions.radiusLg))
                    .padding(AppDimensions.cardPadding)
            ) {
                // The title is placed outside the inner Column, so it is not indented, and the
                // paragraphs below it are shifted relative to it.
                LegalSectionTitle(section.title)
                // Indents the paragraph block by spacingMd plus 3 dp from the card's content edge
                // and puts spacingMd between the title and the first paragraph. If spacingMd
                // changes in the theme, both the indent and the gap change with it, and the extra
                // 3 dp stays fixed.
                Column(
                    modifier = Modifier.padding(
                        start = AppDimensions.spacingMd + 3.dp,
                        top = AppDimensions.spacingMd
                    )
                ) {
                    // Paragraphs are drawn in list order, one LegalParagraphText call each, with
                    // lead and body handled there. A section with an empty paragraphs list would
                    // still show its card and title, with only the inner padding below it.
                    section.paragraphs.forEach { LegalParagraphText(it) }
                }
            }
        }

        // Placed after the loop, so it always comes last, below every section card and outside any
        // card background.
        LegalFooterNote("本政策适用于 SnapWhen 安卓客户端。如与您所在平台展示的版本存在差异，以本页内容为准。")
    }
}
