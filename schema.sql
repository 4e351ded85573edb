-- Database, user and table of DataDB; the values match config.Config. setup.sh loads this file.
CREATE DATABASE IF NOT EXISTS tagcloud;
CREATE USER IF NOT EXISTS 'tagcloud'@'localhost' IDENTIFIED BY 'tagcloud';
GRANT SELECT, INSERT, UPDATE ON tagcloud.* TO 'tagcloud'@'localhost';

CREATE TABLE IF NOT EXISTS tagcloud.friend_similarity (
  id1 BIGINT NOT NULL,
  id2 BIGINT NOT NULL,
  similarity INT NOT NULL,
  PRIMARY KEY (id1, id2)
);
