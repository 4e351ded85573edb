package config;

/** Fixed paths and the database settings of the tag clouds. */
public class Config {
	// 词频文件、微博文本和OUT文件所在目录
	public static final String TEXTPATH = "/data/weibo/text/";
	// emotions.txt, allReliableRank.txt and chengyu.model
	public static final String MODELPATH = "/data/weibo/model/";

	// MariaDB on this machine; schema.sql creates the same database and user
	public static final String DB_URL = "jdbc:mariadb://localhost:3306/tagcloud";
	public static final String DB_USER = "tagcloud";
	public static final String DB_PASSWORD = "tagcloud";
}
