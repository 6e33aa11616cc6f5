package com.jaltara.snapwhen.data.model

/**
 * 本地知识库：摄影课堂的分类与课程（随应用发布，不走网络）。
 */
private val KNOWLEDGE_CATEGORIES = listOf(
    KnowledgeCategory(
        categoryId = "sunset",
        categoryName = "日落摄影",
        emoji = "🌇",
        gradientStart = "#F28C38",
        gradientEnd = "#D9534F",
        description = "从时间安排到曝光构图，拍好每一场日落",
        lessonCount = 3,
        durationMinutes = 12,
        available = true,
        lessons = listOf(
            KnowledgeLesson(
                lessonId = "golden_hour",
                title = "黄金时刻与蓝调时刻",
                summary = "日落前后一小时，光线最柔和的时段",
                difficulty = "入门",
                recommended = true,
                readingMinutes = 4,
                sections = listOf(
                    LessonSection(
                        heading = "什么是黄金时刻",
                        content = "太阳高度角在 6° 以下时，阳光穿过更厚的大气层，蓝光被散射，留下温暖的橙黄色调，影子长而柔和。日落前约一小时到日落，就是拍摄的黄金时刻。",
                        tipText = "日落后 20 分钟左右进入蓝调时刻，天空呈深蓝色，适合拍城市灯光与剪影。",
                        tipColor = "blue",
                        tipIcon = "🌆",
                    ),
                    LessonSection(
                        heading = "怎么安排时间",
                        content = "在首页查看当天的日落时间和预测评分，按下面的节奏安排：",
                        tips = listOf(
                            "日落前 60 分钟到达机位，试拍构图",
                            "日落前 20 分钟起连续拍摄，留意云层颜色变化",
                            "日落后再等 20 分钟，火烧云常在这时出现",
                        ),
                    ),
                ),
            ),
            KnowledgeLesson(
                lessonId = "exposure",
                title = "日落曝光参数",
                summary = "低 ISO、小光圈，曝光以天空为准",
                difficulty = "进阶",
                readingMinutes = 5,
                sections = listOf(
                    LessonSection(
                        heading = "推荐参数",
                        content = "日落时天空与地面亮度差很大，以天空高光测光，让地面适当压暗。",
                        params = listOf(
                            PhotoParam("ISO", "100-200", "画质优先，暗时用三脚架"),
                            PhotoParam("光圈", "f/8-f/11", "景深足，太阳出星芒"),
                            PhotoParam("快门", "1/60-1/250s", "随光线变暗逐步放慢"),
                            PhotoParam("白平衡", "阴天/5500K", "保留暖色调"),
                        ),
                    ),
                    LessonSection(
                        heading = "曝光补偿",
                        content = "相机自动测光容易把天空拍亮、颜色变淡。",
                        tipText = "曝光补偿调到 -0.7 到 -1 档，云彩颜色更浓郁；不要直视或长时间对准太阳。",
                        tipColor = "red",
                        tipIcon = "⚠️",
                    ),
                ),
            ),
            KnowledgeLesson(
                lessonId = "silhouette",
                title = "剪影构图",
                summary = "让人物与建筑在霞光前留下轮廓",
                difficulty = "进阶",
                readingMinutes = 3,
                sections = listOf(
                    LessonSection(
                        heading = "剪影的要点",
                        content = "剪影靠主体轮廓说话，背景越亮、主体越简洁，效果越好。",
                        tips = listOf(
                            "对着最亮的天空测光并锁定曝光",
                            "主体之间留出空隙，轮廓不要重叠",
                            "人物侧身、抬手等动作让轮廓更易辨认",
                        ),
                        tipText = "把地平线放在画面下三分之一，给天空留足空间。",
                        tipColor = "green",
                    ),
                ),
            ),
        ),
    ),
)

fun getKnowledgeCategory(categoryId: String): KnowledgeCategory? =
    KNOWLEDGE_CATEGORIES.firstOrNull { it.categoryId == categoryId }

fun getLessonById(categoryId: String, lessonId: String): KnowledgeLesson? =
    getKnowledgeCategory(categoryId)?.lessons?.firstOrNull { it.lessonId == lessonId }

/** 课程在分类中的下标；找不到时为 -1。 */
fun getLessonIndex(categoryId: String, lessonId: String): Int =
    getKnowledgeCategory(categoryId)?.lessons?.indexOfFirst { it.lessonId == lessonId } ?: -1
